/*
 * Estimates how much heap this mod's caches hold and logs it in four lines after forcing
 * collection. maybeReport is the cheap entry point: it checks the interval derived from the
 * property, the time since the last report and a running flag, then hands writeReport to a daemon
 * thread. writeReport walks the engine's cached networks, its per-thread cache arrays and the
 * finished-chunk plan cache, deduplicating networks and column plans by identity so objects
 * reachable from several places are charged once, then adds the byte totals that the flow, tile,
 * region and terrain caches report about themselves.
 */
package dev.pritavan.worldgen;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.cache.PlateRiverCache;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.diag.MemBytes;
import dev.pritavan.core.river.RiverNetwork;
import dev.pritavan.core.terrain.CachingTerrainSampler;
import dev.pritavan.flow.RawFlowTileStore;
import dev.pritavan.flow.RawFlowTiles;
import dev.pritavan.flow.StreamFlowGrid;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Opt-in memory accounting: -Dpritavan.memreport[=seconds] logs a
 * per-cache byte estimate every interval. Shared objects are counted once by
 * identity, then fixed per-object byte estimates are applied.
 */
public final class MemoryReport {
    /**
     * Zero when the property is absent, which turns reporting off entirely.
     */
    private static final long reportIntervalMillis = parseIntervalMillis(
            java.lang.System.getProperty("pritavan.memreport"));
    // Estimated retained size of one ColumnPlan.
    private static final long cacheEntryBytes = MemBytes.object(140);
    private static final long MEGABYTE = 1024L * 1024L;

    private static volatile long lastReportMillis;
    private static volatile boolean reportRunning;

    private MemoryReport() {}

    /**
     * Converts seconds to milliseconds with a floor of 10 s: "5" gives 10000 and "90" gives 90000,
     * while any non-numeric value falls back to 60 s.
     */
    private static long parseIntervalMillis(String value) {
        if (value == null) return 0L;
        try {
            return Math.max(10L, Long.parseLong(value.trim())) * 1000L;
        } catch (NumberFormatException e) {
            return 60_000L;
        }
    }

    /** No-op when disabled, not due or a report is still running. */
    public static void maybeReport(MinecraftServer server) {
        if (reportIntervalMillis <= 0L || reportRunning) return;
        long now = java.lang.System.currentTimeMillis();
        // lastReportMillis starts at 0, so the first call after startup is always due.
        if (now - lastReportMillis < reportIntervalMillis) return;
        lastReportMillis = now;
        // The report runs on its own daemon thread, away from the caller's.
        reportRunning = true;
        Thread thread = new Thread(() -> {
            try {
                writeReport(server);
            } catch (Throwable t) {
                Constants.LOG.warn("[SR-MEM] report failed", t);
            } finally {
                reportRunning = false;
            }
        }, "pritavan-memreport");
        thread.setDaemon(true);
        thread.start();
    }

    private static String formatMegabytes(long bytes) {
        return String.format(Locale.ROOT, "%.1f MB", bytes / (double) MEGABYTE);
    }

    private static void writeReport(MinecraftServer server) throws InterruptedException {
        // A full collection first, so uncollected garbage doesn't masquerade as live cache.
        java.lang.System.gc();
        Thread.sleep(300L);
        java.lang.System.gc();
        Runtime runtime = Runtime.getRuntime();
        // Taken after the two collections, so this approximates live data rather than pending
        // garbage.
        long heapUsed = runtime.totalMemory() - runtime.freeMemory();
        long heapMax = runtime.maxMemory();

        RiverEngine engine = null;
        class_3218 world = server.method_3847(class_1937.field_25179);
        if (world != null) {
            engine = StreamsWorldgen.engineIfPresent(world);
        }

        // Cached plate networks, each counted once by identity.
        int cachedPlates = 0;
        long cachedSegments = 0;
        long cachedNetworkBytes = 0;
        IdentityHashMap<RiverNetwork, Boolean> countedNetworks = new IdentityHashMap<>();
        if (engine != null) {
            List<RiverNetwork> all = new ArrayList<>();
            engine.forEachCachedNetwork(all::add);
            for (RiverNetwork net : all) {
                // put returns non-null for a network already seen, so one reached through several
                // cache entries is counted once and cachedPlates counts distinct networks.
                if (countedNetworks.put(net, Boolean.TRUE) != null) continue;
                cachedPlates++;
                cachedSegments += net.segmentCount();
                cachedNetworkBytes += net.approxBytes();
            }
        }

        // Per-thread cache arrays; networks that only they keep alive are counted apart.
        IdentityHashMap<ColumnPlan, Boolean> planInstances = new IdentityHashMap<>();
        IdentityHashMap<RiverNetwork, Boolean> threadNetworks = new IdentityHashMap<>();
        long threadCacheBytes = 0;
        int threadCacheArrays = 0;
        int threadPlanKeyArrays = 0;
        if (engine != null) {
            // Arrays are sorted by element type: long and int arrays are charged their own slots,
            // while ColumnPlan and Object arrays are charged 4-byte references and hand their
            // elements to the identity sets; ColumnPlan[] must be tested before Object[] because
            // it also matches Object[].
            for (Object array : engine.threadCacheArrays()) {
                threadCacheArrays++;
                if (array instanceof long[] longs) {
                    threadCacheBytes += MemBytes.array(longs.length, 8);
                    // A long array whose length equals the plan cache slot count is taken as a
                    // plan-key array; the log divides that count by 3 to give a rough thread
                    // count.
                    if (longs.length == RiverEngine.planCacheSlots()) threadPlanKeyArrays++;
                } else if (array instanceof int[] ints) {
                    threadCacheBytes += MemBytes.array(ints.length, 4);
                } else if (array instanceof ColumnPlan[] plans) {
                    threadCacheBytes += MemBytes.array(plans.length, 4);
                    for (ColumnPlan plan : plans) if (plan != null) planInstances.put(plan, Boolean.TRUE);
                } else if (array instanceof Object[] networks) {
                    threadCacheBytes += MemBytes.array(networks.length, 4);
                    // Networks already charged as cached plates are skipped, so only those
                    // reachable just from thread memos land here.
                    for (Object o : networks) if (o instanceof RiverNetwork net && !countedNetworks.containsKey(net)) {
                        threadNetworks.put(net, Boolean.TRUE);
                    }
                }
            }
        }

        // Finished-chunk plan retention.
        int chunkPlanChunks = 0;
        long chunkPlanBytes = 0;
        for (ColumnPlan[] plans : ChunkPlanCache.snapshot()) {
            chunkPlanChunks++;
            // Per chunk: the reference array, a 12-byte object and 48 more bytes; the plans
            // themselves go into the shared identity set.
            chunkPlanBytes += MemBytes.array(plans.length, 4) + MemBytes.object(12) + 48;
            for (ColumnPlan plan : plans) if (plan != null) planInstances.put(plan, Boolean.TRUE);
        }

        // Each distinct plan, whether reached from thread caches or the chunk cache, is charged
        // the fixed estimate once; 10,000 plans cost 10,000 times cacheEntryBytes.
        long retainedPlanBytes = planInstances.size() * cacheEntryBytes;
        long threadNetworkBytes = 0;
        for (RiverNetwork net : threadNetworks.keySet()) threadNetworkBytes += net.approxBytes();

        long flowGridBytes = StreamFlowGrid.cacheBytes();
        long tileBytes = RawFlowTiles.cacheBytes();
        long[] storeStats = RawFlowTileStore.memoryStats();
        // [0] river-flow regions, [1] their bytes, [2] biome classifier cells, [3] their bytes.
        long[] flowFieldStats = RiverFlowFields.memoryStats();
        long[] terrainStats = CachingTerrainSampler.memoryStats();
        // Only the byte entries of the stat arrays are added: storeStats[2], flowFieldStats[1] and
        // [3], terrainStats[2].
        long tracked = cachedNetworkBytes + threadNetworkBytes + retainedPlanBytes + threadCacheBytes
                + chunkPlanBytes + flowGridBytes + tileBytes + storeStats[2]
                + flowFieldStats[1] + flowFieldStats[3] + terrainStats[2];

        Constants.LOG.info("[SR-MEM] heap used after a full GC {} of {} max | this mod's caches {} ({}% of used)",
                formatMegabytes(heapUsed), formatMegabytes(heapMax),
                formatMegabytes(tracked), heapUsed == 0 ? 0 : (100 * tracked) / heapUsed);
        Constants.LOG.info("[SR-MEM]   stream plates: {} cached, {} segments, {} (budget {}, cold plates reload from disk)"
                        + " | networks kept alive only by thread memos: {} ({})",
                cachedPlates, cachedSegments, formatMegabytes(cachedNetworkBytes),
                formatMegabytes(PlateRiverCache.diskBackedBudgetBytes()),
                threadNetworks.size(), formatMegabytes(threadNetworkBytes));
        Constants.LOG.info("[SR-MEM]   column plans retained: {} distinct ({}) | per-thread cache arrays: {} (plan-key arrays {}, ~{} threads) {} | chunk plan cache: {} chunks {}",
                planInstances.size(), formatMegabytes(retainedPlanBytes),
                threadCacheArrays, threadPlanKeyArrays, threadPlanKeyArrays / 3, formatMegabytes(threadCacheBytes),
                chunkPlanChunks, formatMegabytes(chunkPlanBytes));
        Constants.LOG.info("[SR-MEM]   terrain sample caches: {} sampler(s), {} entries {} | river-flow regions: {} {} | biome classifier: {} cells {}",
                terrainStats[0], terrainStats[1], formatMegabytes(terrainStats[2]),
                flowFieldStats[0], formatMegabytes(flowFieldStats[1]),
                flowFieldStats[2], formatMegabytes(flowFieldStats[3]));
        Constants.LOG.info("[SR-MEM]   flow grids: {} chunks {} | raw flow tiles: {} {} | saved-tile store: {} regions, {} tiles {}",
                StreamFlowGrid.cacheEntries(), formatMegabytes(flowGridBytes),
                RawFlowTiles.cacheEntries(), formatMegabytes(tileBytes),
                storeStats[0], storeStats[1], formatMegabytes(storeStats[2]));
    }
}
