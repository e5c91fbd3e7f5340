package dev.pritavan.core.build;

import dev.pritavan.core.cache.PlateRiverCache;
import dev.pritavan.core.grid.LowResGrid;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Admits plate builds. Demanded builds (run through {@link #asDemanded}, or of a plate promoted by
 * {@link #promote}) start as soon as fewer than the full width of builds run; background builds
 * wait for a slot under LowResGrid's current width and while demanded builds are waiting.
 */
public final class BuildGate {
    private static final Object LOCK = new Object();
    private static final ThreadLocal<boolean[]> DEMANDED = ThreadLocal.withInitial(() -> new boolean[1]);
    private static final Set<Long> PROMOTED = ConcurrentHashMap.newKeySet();
    private static int active;
    private static int demandedWaiting;

    private BuildGate() {}

    /** Treats the build of plate {@code plateId} (packed cx, cz) as demanded, queued or running. */
    public static void promote(long plateId) {
        PROMOTED.add(plateId);
        synchronized (LOCK) {
            LOCK.notifyAll();
        }
    }

    /** Runs the action with the calling thread's builds counted as demanded. */
    public static void asDemanded(Runnable action) {
        boolean[] flag = DEMANDED.get();
        boolean before = flag[0];
        flag[0] = true;
        try {
            action.run();
        } finally {
            flag[0] = before;
        }
    }

    /** Waits for a slot for the build of plate {@code plateId}; pair with {@link #exit}. */
    public static void enter(long plateId) {
        synchronized (LOCK) {
            boolean counted = false;
            try {
                while (!PlateRiverCache.waitersReleased()) {
                    boolean demanded = DEMANDED.get()[0] || PROMOTED.contains(plateId);
                    if (demanded && !counted) {
                        counted = true;
                        demandedWaiting++;
                    }
                    int width = demanded ? LowResGrid.samplerFullWidth() : LowResGrid.samplerWidth();
                    if (active < width && (demanded || demandedWaiting == 0)) break;
                    try {
                        LOCK.wait(50L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            } finally {
                if (counted) demandedWaiting--;
            }
            active++;
        }
    }

    /** Frees the slot taken by {@link #enter}. */
    public static void exit(long plateId) {
        PROMOTED.remove(plateId);
        synchronized (LOCK) {
            active--;
            LOCK.notifyAll();
        }
    }

    /** Builds running now. */
    public static int activeCount() {
        synchronized (LOCK) {
            return active;
        }
    }
}
