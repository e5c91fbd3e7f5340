/*
 * Runs a low-priority daemon thread that samples every two seconds whether chunk generation has
 * advanced, judged by the carved-chunk census and the chunk-holder count of the overworld, and
 * writes every thread's stack to a file once both have stayed flat for twenty seconds while
 * terrain is wanted. start and stop share the volatile watchThread field: the loop keeps running
 * only while that field still names its own thread, so replacing or clearing it ends the old loop.
 * Dumps are limited by a cooldown and a cap per watch thread, and each one increments FlowTrace's
 * stall counter.
 */
package dev.pritavan.worldgen;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.grid.LowResGrid;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.flow.FlowTrace;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Watcher thread that writes all thread stacks to a file when chunk generation
 * has made no progress for a while although terrain is wanted. Opt out with
 * -Dpritavan.nostalldump=true.
 */
public final class ChunkStallWatch {
    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    private static final boolean stallDumpDisabled =
            Boolean.getBoolean("pritavan.nostalldump");

    /**
     * With 2 s samples, a stall is reported after about ten flat samples (20 s); after a dump at
     * least 120 s must pass before the next, and one watch thread writes at most six.
     */
    private static final long SAMPLE_INTERVAL_MS = 2_000L;
    private static final long STALL_THRESHOLD_MS = 20_000L;
    private static final long DUMP_COOLDOWN_MS = 120_000L;
    private static final int MAX_DUMPS = 6;
    /**
     * Horizontal distance in blocks, on X and Z, that a player must cover between two samples to
     * count as wanting new terrain.
     */
    private static final double MOVE_DISTANCE = 8.0;

    private static volatile Thread watchThread;
    /**
     * Held weakly so the watcher does not keep a stopped server reachable; the loop returns once
     * the reference is cleared.
     */
    private static volatile WeakReference<MinecraftServer> watchedServer = new WeakReference<>(null);

    private ChunkStallWatch() {}

    /**
     * Does nothing for the same server while its watcher is alive; otherwise it points the watch
     * at the new server and starts a fresh thread, and any older thread exits at its next loop
     * check because watchThread no longer names it.
     */
    public static synchronized void start(MinecraftServer server) {
        if (stallDumpDisabled || server == null) return;
        if (watchThread != null && watchThread.isAlive() && watchedServer.get() == server) return;
        watchedServer = new WeakReference<>(server);
        Thread thread = new Thread(ChunkStallWatch::watchLoop, "pritavan-stallwatch");
        thread.setDaemon(true);
        thread.setPriority(Thread.MIN_PRIORITY);
        watchThread = thread;
        thread.start();
    }

    /**
     * The field is cleared before the interrupt so the loop ends even if the interrupt arrives
     * outside sleep; an interrupt during sleep makes it return at once.
     */
    public static synchronized void stop() {
        Thread thread = watchThread;
        watchThread = null;
        if (thread != null) thread.interrupt();
    }

    private static void watchLoop() {
        long lastChunks = -1;
        long lastHolders = -1;
        long lastProgressMillis = System.currentTimeMillis();
        long lastDumpMillis = 0L;
        int dumps = 0;
        Map<java.util.UUID, double[]> lastPositions = new HashMap<>();
        long deferredBaseline = FlowTrace.deferred.get() - FlowTrace.resumed.get();
        while (watchThread == Thread.currentThread()) {
            try {
                Thread.sleep(SAMPLE_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            MinecraftServer server = watchedServer.get();
            if (server == null || server.method_3750()) return;
            try {
                class_3218 world = server.method_3847(class_1937.field_25179);
                // continue here skips the baseline updates, so a sample without an overworld
                // neither counts as progress nor as a stall.
                if (world == null) continue;
                long chunks = CarveCensus.chunks();
                long holders = -1;
                try {
                    // On any failure holders stays -1, and a steady -1 alongside an unchanged
                    // chunk count reads as no progress.
                    holders = world.method_14178().method_14151();
                } catch (Throwable ignored) {
                }
                long now = System.currentTimeMillis();

                // A change in either counter counts as progress; the first sample normally does,
                // because both previous values start at -1.
                boolean progressed = chunks != lastChunks || holders != lastHolders;
                lastChunks = chunks;
                lastHolders = holders;
                if (progressed) {
                    lastProgressMillis = now;
                    continue;
                }
                // Deferred steps still owed beyond those pending when the watch started.
                long pendingDeferred = FlowTrace.deferred.get() - FlowTrace.resumed.get() - deferredBaseline;
                boolean moved = false;
                // A player seen for the first time has no earlier position and cannot count as
                // moved; positions of players who left remain in the map.
                for (class_3222 player : world.method_18456()) {
                    double[] previous = lastPositions.get(player.method_5667());
                    double[] current = new double[]{player.method_23317(), player.method_23321()};
                    if (previous != null
                            && Math.hypot(current[0] - previous[0], current[1] - previous[1]) >= MOVE_DISTANCE) {
                        moved = true;
                    }
                    lastPositions.put(player.method_5667(), current);
                }
                // Terrain counts as wanted while the world is not ready, deferred steps are owed or a player moved.
                boolean demand = !server.method_3820()
                        || pendingDeferred > 0
                        || moved;
                // Without demand the stall clock is reset, so an idle world with nothing to
                // generate never builds up stall time.
                if (!demand) {
                    lastProgressMillis = now;
                    continue;
                }
                // Example: flat since t=0 with demand present, at t=22 s stalledMillis is 22000,
                // which passes the 20000 threshold; a dump follows if the last one was at least
                // 120 s ago and fewer than six were written, and because lastDumpMillis starts at
                // 0 the first dump always clears the cooldown.
                long stalledMillis = now - lastProgressMillis;
                if (stalledMillis < STALL_THRESHOLD_MS
                        || now - lastDumpMillis < DUMP_COOLDOWN_MS
                        || dumps >= MAX_DUMPS) {
                    continue;
                }
                FlowTrace.harnessStalls.incrementAndGet();
                dumps++;
                lastDumpMillis = now;
                writeDump(server, world, stalledMillis, pendingDeferred, holders, chunks);
            } catch (Throwable e) {
                Constants.LOG.warn("[SR-STALLWATCH] sample failed", e);
            }
        }
    }

    /**
     * Builds the whole report in memory, then writes it in one call to a timestamped file in the
     * working directory; a failed write is logged with its exception rather than thrown.
     */
    private static void writeDump(MinecraftServer server, class_3218 world,
            long stalledMillis, long pendingDeferred, long holders, long chunks) {
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        Path out = Path.of("pritavan-stall-" + stamp + ".txt");
        StringBuilder sb = new StringBuilder(64 * 1024);
        sb.append("Streams Reflowing chunk-stall dump ").append(stamp).append('\n');
        sb.append("no chunk progress for ").append(stalledMillis / 1000).append(" s | world ready=")
                .append(server.method_3820())
                .append(" | chunks carved=").append(chunks)
                .append(" | chunk holders=").append(holders)
                .append(" | deferred steps pending=").append(pendingDeferred).append('\n');
        sb.append("sampler pool ").append(LowResGrid.samplerWidth()).append('/')
                .append(LowResGrid.samplerFullWidth())
                .append(" | ").append(StreamPrefetcher.laneDiag()).append('\n');
        int viewDistance = server.method_3760().method_14568();
        RiverEngine engine = StreamsWorldgen.engineIfPresent(world);
        List<class_3222> players = new ArrayList<>(world.method_18456());
        for (class_3222 player : players) {
            int px = player.method_31477();
            int pz = player.method_31479();
            sb.append("player ").append(player.method_5477().getString())
                    .append(" at (").append(px).append(',').append(player.method_31478()).append(',').append(pz)
                    .append(") view ").append(viewDistance).append('\n');
            if (engine != null) {
                // Plate search reach: view distance in chunks times 16 blocks plus a 48-block
                // margin, so a view distance of 10 searches 208 blocks around the player.
                double radius = viewDistance * 16.0 + 48.0;
                for (PlateKey key : engine.platesNear(px, pz, radius)) {
                    sb.append("  plate ").append(key)
                            .append(" ready=").append(engine.isPlateReady(key));
                    sb.append(' ').append(StreamPrefetcher.plateDiag(engine, key)).append('\n');
                }
            }
        }
        // With no players the per-player section stays empty, so this note points the reader to
        // the thread stacks instead.
        if (players.isEmpty()) {
            sb.append("no players (world creation): the building plates are on the stacks below\n");
        }
        sb.append('\n');

        Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
        List<Map.Entry<Thread, StackTraceElement[]>> entries = new ArrayList<>(traces.entrySet());
        // Sorting by name keeps a stable order, so dumps taken minutes apart can be compared
        // thread by thread.
        entries.sort((a, b) -> a.getKey().getName().compareTo(b.getKey().getName()));
        for (Map.Entry<Thread, StackTraceElement[]> entry : entries) {
            Thread thread = entry.getKey();
            sb.append('"').append(thread.getName()).append("\" prio=").append(thread.getPriority())
                    .append(thread.isDaemon() ? " daemon" : "").append(" state=").append(thread.getState()).append('\n');
            for (StackTraceElement frame : entry.getValue()) {
                sb.append("    at ").append(frame).append('\n');
            }
            sb.append('\n');
        }
        try {
            Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
            Constants.LOG.warn("Streams Reflowing: chunk generation has made no progress for {} s while land is"
                            + " waiting; a thread dump was written to {}", stalledMillis / 1000, out.toAbsolutePath());
        } catch (Throwable e) {
            Constants.LOG.warn("Streams Reflowing: chunk generation has made no progress for {} s while land"
                    + " is waiting; the thread dump could not be written", stalledMillis / 1000, e);
        }
    }
}
