/*
 * Builds three-byte ESC/POS command arrays for raw printer output.
 */
package print.command;

/**
 * ESC/POS command byte sequences.
 */
public class EscCommands {

    public static byte[] lineSpacing(int space) {
        // The cast keeps only the low eight bits, so a spacing of 300 is sent as 44.
        return new byte[]{0x1b, 0x33, (byte)space};
    }

    public static byte[] boldOn() {
        return new byte[]{0x1b, 0x45, 0x0f};
    }
    public static byte[] boldOff() {
        return new byte[]{0x1b, 0x45, 0x00};
    }
    public static byte[] underlineOn() {
        return new byte[]{0x1b, 0x2d, 1};
    }
    public static byte[] underlineOff() {
        return new byte[]{0x1b, 0x2d, 0x0};
    }
}
