package dev.pritavan;

/** Loader-neutral start of the mod, run once after the settings are loaded. */
public final class PritaVan {
    private PritaVan() {}

    /** Common initialisation: announces the mod in the log. */
    public static void init() {
        Constants.LOG.info("[SR-INIT] streams and lakes ready");
    }
}
