package scanplugin;

public final class AnimIds {
    /**
     * The scan screen's enter and exit animations, pinned in res/values/public.xml.
     */
    public static final int enter = 0x7f020000;
    public static final int exit = 0x7f020001;
}
