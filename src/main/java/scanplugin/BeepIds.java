/*
 * Holds one public integer constant, zxl_beep, as a fixed identifier.
 */
package scanplugin;

public final class BeepIds {
    public static final int zxl_beep = 0x7f0d0000;
}
