package dev.pritavan.core.grid;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Paces background plate work. The prefetcher tells it where the players are (focus points), how
 * hard it may work (the background tier, 0 quiet to 4 unthrottled), which threads are on urgent
 * builds and how many urgent demands wait on builds already running. {@link #samplerWidth()} is how
 * many background builds may run at once now; BuildGate holds the rest back.
 */
public final class LowResGrid {
    private static final int FULL_WIDTH = Math.max(1, Runtime.getRuntime().availableProcessors() - 1);
    private static final AtomicInteger URGENT_THREADS = new AtomicInteger();
    private static final AtomicInteger DEFERRED_DEMANDS = new AtomicInteger();
    private static final ThreadLocal<boolean[]> URGENT = ThreadLocal.withInitial(() -> new boolean[1]);
    private static volatile int tier = 4;
    private static volatile int[] focus = new int[0];

    private LowResGrid() {}

    /** The players' positions as x0, z0, x1, z1, ... */
    public static void setFocusPoints(int[] xzPairs) {
        focus = xzPairs.clone();
    }

    /** The positions last given to {@link #setFocusPoints}. */
    public static int[] focusPoints() {
        return focus.clone();
    }

    /** Background tier 0..4: how much of the pool background builds may use. */
    public static void setBackgroundThrottle(int t) {
        tier = Math.max(0, Math.min(4, t));
    }

    /** Marks the calling thread as running (true) or no longer running (false) an urgent build. */
    public static void setUrgentBuild(boolean urgent) {
        boolean[] flag = URGENT.get();
        if (flag[0] == urgent) return;
        flag[0] = urgent;
        if (urgent) URGENT_THREADS.incrementAndGet();
        else URGENT_THREADS.decrementAndGet();
    }

    /** Threads now on urgent builds. */
    public static int urgentWaiterCount() {
        return URGENT_THREADS.get();
    }

    /** An urgent demand now waits on a build already queued or running. */
    public static void noteDeferredDemand() {
        DEFERRED_DEMANDS.incrementAndGet();
    }

    /** The demand noted by {@link #noteDeferredDemand} is met or dropped. */
    public static void deferredDemandDone() {
        DEFERRED_DEMANDS.decrementAndGet();
    }

    /**
     * Background builds allowed at once: the full width at tier 4, scaled down with the tier, and
     * one while urgent work is waiting.
     */
    public static int samplerWidth() {
        if (URGENT_THREADS.get() > 0 || DEFERRED_DEMANDS.get() > 0) return 1;
        return Math.max(1, FULL_WIDTH * (tier + 1) / 5);
    }

    /** Builds allowed at once when nothing throttles them. */
    public static int samplerFullWidth() {
        return FULL_WIDTH;
    }
}
