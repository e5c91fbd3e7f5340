package dev.pritavan.flow;

import dev.pritavan.Constants;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Counters of the flow pipeline (grid builds, the plates and river fields they ask for, deferred
 * chunk steps, carved chunks) and, when {@link #ON}, a periodic report of them.
 */
public final class FlowTrace {

    /** Diagnostic switch, from the {@code pritavan.flowtrace} system property. */
    public static final boolean ON = Boolean.getBoolean("pritavan.flowtrace");

    /** River-flow regions built, and the wall-clock milliseconds they took. */
    public static final AtomicLong fieldBuilds = new AtomicLong();
    public static final AtomicLong fieldBuildMs = new AtomicLong();
    /** Plates and river-flow regions requested by urgent grid builds that found them missing. */
    public static final AtomicLong plateRequests = new AtomicLong();
    public static final AtomicLong fieldRequests = new AtomicLong();
    /** Chunk steps deferred, and deferred steps resumed. */
    public static final AtomicLong deferred = new AtomicLong();
    public static final AtomicLong resumed = new AtomicLong();
    /** Chunks carved, and stalls seen by the flight harness. */
    public static final AtomicLong carvedChunks = new AtomicLong();
    public static final AtomicLong harnessStalls = new AtomicLong();

    /** Parked grid builds delivered, their summed and their longest wait in milliseconds. */
    private static final AtomicLong parkedCount = new AtomicLong();
    private static final AtomicLong parkedTotalMs = new AtomicLong();
    private static final AtomicLong parkedMaxMs = new AtomicLong();

    /** Time between two reports. */
    private static final long REPORT_INTERVAL_MS = 30_000L;
    private static long lastReportMillis = System.currentTimeMillis();

    private FlowTrace() {}

    /** Records one parked grid build that was finally delivered after {@code millis}. */
    public static void parkedDelivery(long millis) {
        parkedCount.incrementAndGet();
        parkedTotalMs.addAndGet(millis);
        parkedMaxMs.accumulateAndGet(millis, Math::max);
    }

    /** Called every server tick: while {@link #ON}, logs the counters once per interval. */
    public static void maybeReport() {
        if (!ON) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now - lastReportMillis < REPORT_INTERVAL_MS) {
            return;
        }
        lastReportMillis = now;
        long parked = parkedCount.get();
        Constants.LOG.info("[SR-FLOWTRACE] field builds {} ({} ms) | requests: plates {} fields {} | "
                        + "deferred {} resumed {} | carved chunks {} | parked deliveries {} (avg {} ms, max {} ms) "
                        + "| flow grids {} | harness stalls {}",
                fieldBuilds.get(), fieldBuildMs.get(), plateRequests.get(), fieldRequests.get(),
                deferred.get(), resumed.get(), carvedChunks.get(), parked,
                parked == 0 ? 0 : parkedTotalMs.get() / parked, parkedMaxMs.get(),
                StreamFlowGrid.cacheEntries(), harnessStalls.get());
    }
}
