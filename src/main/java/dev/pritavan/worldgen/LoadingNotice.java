package dev.pritavan.worldgen;

/** The line the level-loading screen shows while chunks wait for the stream plates they need. */
public final class LoadingNotice {
    private static volatile String text;

    private LoadingNotice() {}

    /** The notice to show now, or null when there is none. */
    public static String currentText() {
        return text;
    }

    /** Sets the notice (null clears it). */
    public static void set(String notice) {
        text = notice;
    }
}
