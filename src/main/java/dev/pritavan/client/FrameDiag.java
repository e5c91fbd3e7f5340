package dev.pritavan.client;

import dev.pritavan.Constants;

/**
 * Client frame diagnostics, switched on with {@code -Dpritavan.framediag=true}: logs a frame that
 * took longer than {@link #HITCH_MS}, and the frames-per-second once every {@link #REPORT_TICKS}
 * client ticks. Near-free when off.
 */
public final class FrameDiag {
    private static final boolean ENABLED = Boolean.getBoolean("pritavan.framediag");
    private static final long HITCH_MS = 100L;
    private static final int REPORT_TICKS = 200;

    private static long lastFrameNanos;
    private static int ticks;
    private static int hitches;

    private FrameDiag() {}

    /** Per client tick, with the current frames-per-second. */
    public static void tick(int fps) {
        if (!ENABLED) return;
        if (++ticks % REPORT_TICKS == 0) {
            Constants.LOG.info("[SR-FRAME] fps={} hitches={}", fps, hitches);
            hitches = 0;
        }
    }

    /** At the start of each rendered frame. */
    public static void frame() {
        if (!ENABLED) return;
        long now = System.nanoTime();
        long last = lastFrameNanos;
        lastFrameNanos = now;
        if (last != 0 && now - last > HITCH_MS * 1_000_000L) {
            hitches++;
            Constants.LOG.info("[SR-FRAME] hitch: {} ms between frames", (now - last) / 1_000_000L);
        }
    }
}
