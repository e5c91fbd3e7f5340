package dev.pritavan.worldgen;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.build.BuildGate;
import dev.pritavan.core.cache.PlateRiverCache;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.grid.LowResGrid;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.core.river.Lake;
import dev.pritavan.core.river.NetworkTracer;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.core.river.RiverNetwork;
import dev.pritavan.core.river.RiverSample;
import dev.pritavan.core.river.RiverSegment;
import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.FlowTrace;
import dev.pritavan.flow.RawFlowTileStore;
import dev.pritavan.flow.RawFlowTiles;
import dev.pritavan.flow.StreamFlowGrid;
import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.regionprep.FormSampler;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3486;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Background warming of river plates, river-flow field regions and flow grids around the
 * players, with a dedicated lane for player-demanded work, plus the server-side diagnostic
 * dumps (flow cells, stream traces, perch and lane scans).
 */
public final class StreamPrefetcher {
    /** Speculative worker lanes: half the cores (at least two), but never more than cores - 2. */
    private static final int laneCount =
            Math.max(1, Math.min(Runtime.getRuntime().availableProcessors() - 2,
                    Math.max(2, Runtime.getRuntime().availableProcessors() / 2)));
    /** Priority-ordered pool for speculative and promoted plate, field and grid work. */
    private static final ThreadPoolExecutor prefetchPool = new ThreadPoolExecutor(
            laneCount, laneCount, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(),
            runnable -> {
                // Workers get Thread.MIN_PRIORITY and are daemons, so they do not keep the JVM
                // from exiting; the pool's size is changed later by growPrefetchPool and
                // applyBackgroundThrottle.
                Thread thread = new Thread(runnable, "pritavan-prefetch");
                thread.setDaemon(true);
                thread.setPriority(Thread.MIN_PRIORITY);
                return thread;
            });
    /**
     * Two fixed threads; urgentPool is never resized in this class, unlike prefetchPool.
     */
    private static final int urgentLanes = 2;
    /** Dedicated pool for urgent plates and player-demanded flow grids. */
    private static final ThreadPoolExecutor urgentPool = new ThreadPoolExecutor(
            urgentLanes, urgentLanes, 0L, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(),
            runnable -> {
                // Urgent workers run at Thread.NORM_PRIORITY, above the prefetch workers, and are
                // daemons as well.
                Thread thread = new Thread(runnable, "pritavan-urgent");
                thread.setDaemon(true);
                thread.setPriority(Thread.NORM_PRIORITY);
                return thread;
            });
    /**
     * One counter for both pools; PrioritizedTask breaks priority ties with it, so equal-priority
     * tasks run in submission order and a re-submitted or promoted task lines up behind everything
     * already queued at its level.
     */
    private static final AtomicLong sequence = new AtomicLong();
    /** Urgent plate builds submitted and not yet finished (queued + running). */
    private static final AtomicInteger pendingUrgent = new AtomicInteger();
    /** Urgent plate builds allowed to run at once. */
    private static final int maxConcurrentDemands = 3;
    /**
     * Held by buildPlate around each urgent build while the urgent lane is on, so at most three
     * urgent plate builds run at once even when growPrefetchPool or the pendingUrgent floor has
     * opened more lanes.
     */
    private static final Semaphore buildPermits = new Semaphore(maxConcurrentDemands);
    /** {@code -Dpritavan.nourgentlane} turns off urgent promotion of plate demand. */
    private static final boolean urgentLaneEnabled =
            !Boolean.getBoolean("pritavan.nourgentlane");
    /** Ticks after a player's spawn during which speculative prefetch stays off. */
    private static final int joinGraceTicks = 60;
    /**
     * -Dpritavan.nojoingrace skips the grace check in onServerTick, so speculative warming runs
     * from a player's first scan.
     */
    private static final boolean joinGraceDisabled =
            Boolean.getBoolean("pritavan.nojoingrace");
    /**
     * Guards the paired core and maximum size changes in growPrefetchPool and
     * applyBackgroundThrottle, so two resizes never interleave.
     */
    private static final Object poolLock = new Object();
    /**
     * Queue priorities, lower running first: urgent plate demand; ahead-of-player plates, demanded
     * fields and urgent grid builds; passive field regions; then background plates and speculative
     * grids.
     */
    private static final int URGENT_PRIORITY = -1;
    private static final int AHEAD_PRIORITY = 0;
    private static final int PASSIVE_PRIORITY = 1;
    private static final int BACKGROUND_PRIORITY = 2;
    /**
     * Compared with the length of the whole prefetch queue, whatever kind of task it holds, before
     * each background plate request.
     */
    private static final int MAX_QUEUED_PLATES = 256;
    /** Plates with a queued or running prefetch build. */
    private static final Set<Long> queuedPlateKeys = ConcurrentHashMap.newKeySet();
    /** Plates with a queued or running urgent-lane build. */
    private static final Set<Long> urgentPlateKeys = ConcurrentHashMap.newKeySet();
    /** River-flow field regions with a queued or running build. */
    private static final Set<Long> queuedRegionKeys = ConcurrentHashMap.newKeySet();
    /** Chunks with a queued or running speculative flow-grid build. */
    private static final Set<Long> queuedGridKeys = ConcurrentHashMap.newKeySet();
    /** Per-scan budget of flow-grid builds submitted around the players. */
    private static final int MAX_GRID_SUBMITS = 128;
    /** Chunk → time its urgent grid build first parked on a missing dependency. */
    private static final ConcurrentHashMap<Long, Long> parkedSinceMillis = new ConcurrentHashMap<>();
    /** Chunk → retry of its parked urgent grid build. */
    private static final ConcurrentHashMap<Long, Runnable> parkedRetries = new ConcurrentHashMap<>();
    /** Parked retries re-offered per drain. */
    private static final int MAX_PARKED_PER_TICK = 12;
    private static final int gridRetryBatch = 8;
    /** Radius (blocks) around a chunk centre whose plates a flow grid depends on. */
    private static final double PLATE_SEARCH_RADIUS = 25.0;

    /** Short movement trail per player, used to bias plate warming toward the direction of travel. */
    private static final Map<UUID, ArrayDeque<double[]>> playerTrails = new HashMap<>();
    /** Trail samples older than this many ticks are dropped. */
    private static final int TRAIL_WINDOW_TICKS = 400;
    /** The oldest trail sample must be at least this old to give a velocity. */
    private static final int MIN_TRAIL_AGE_TICKS = 160;
    /** Below this horizontal displacement (blocks) a player counts as stationary. */
    private static final double MIN_MOVE_BLOCKS = 32.0;
    private static final double MAX_TRAIL_SPAN = 1600.0;
    /** Base of the direction-weighted plate cost. */
    private static final double HEADING_BIAS_BASE = 1.25;
    private static final double BIAS_SCALE = 1.6;
    /**
     * Time of the previous lagTier call; zero until the first scan, which lagTier reads as no lag.
     */
    private static long lastSampleNanos;
    /**
     * Incremented once per tick; its low bits pick the every-4th, every-32nd and every-1024th tick
     * work, and playerVelocity uses it as the clock of the trail samples.
     */
    private static int tickCount;
    /** {@code -Dpritavan.noprefetch}: no proactive warming at all. */
    private static final boolean prefetchDisabled = Boolean.getBoolean("pritavan.noprefetch");
    /**
     * {@code -Dpritavan.deepmeasure=x,z[,r]}: once, request every river-flow region in a
     * (2r+1)² block of regions around (x, z).
     */
    private static final int[] deepMeasureTarget = parseDeepMeasure(
            System.getProperty("pritavan.deepmeasure"));
    /**
     * Set before the deep-measure requests go out, so the batch is submitted at most once per run.
     */
    private static volatile boolean deepMeasureStarted;
    /** Average tick time (ms) above which a low frontier tier gives up one step. */
    private static final double TICK_OVERLOAD_MILLIS = 42.0;
    /**
     * Last tier printed under -Dpritavan.caldiag; starts at -1 so the first throttle call logs.
     */
    private static volatile int lastLoggedTier = -1;
    /** Urgent plate requests that found a build already queued or running. */
    private static final Set<Long> deferredDemandKeys = ConcurrentHashMap.newKeySet();
    /** Plates wanted around the players at the last scan. */
    private static Set<Long> lastWantedPlates = Set.of();
    /**
     * Set by onServerStopping and cleared by warmWorldOrigin; while set, requestPlate and
     * buildPlate let only urgent plate work through.
     */
    private static volatile boolean serverStopping;
    /** Half-size (blocks) of the area around the world origin warmed at startup. */
    private static final int WARM_ORIGIN_RADIUS = 480;
    /** Smallest water drop reported by {@link #monoAudit}. */
    private static final int MIN_UPHILL_DROP = 3;
    /** Steps walked out from a column by {@link #monoAudit}. */
    private static final int MAX_UPHILL_STEPS = 10;
    /** Directions at least this aligned with the flow are skipped by {@link #monoAudit}. */
    private static final double DOWNSTREAM_DOT = 0.5;
    /**
     * The eight neighbour steps walked by monoAudit, going round from +x through the diagonals;
     * diagonal steps have length √2 and are normalised before the dot product with the flow.
     */
    private static final int[] DIR_X = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DIR_Z = {0, 1, 1, 1, 0, -1, -1, -1};
    /**
     * -Dpritavan.lanescan sets the radius autoTrace passes to laneScan, 256 by default; zero or
     * less makes laneScan return at once.
     */
    private static final int laneScanRadius = Integer.getInteger("pritavan.lanescan", 256);
    /**
     * Claimed by startCensus through compareAndSet and released in the census thread's finally
     * block, so only one census runs at a time.
     */
    private static final AtomicBoolean censusRunning = new AtomicBoolean(false);

    /**
     * Grow the speculative pool by one lane (at most four, and never above {@link #laneCount})
     * when every existing lane is busy.
     */
    private static void growPrefetchPool() {
        // The check and both set calls run under poolLock, so applyBackgroundThrottle cannot
        // resize between them.
        synchronized (poolLock) {
            int max = prefetchPool.getMaximumPoolSize();
            // Grows only while the pool is below min(laneCount, 4) and all its current threads are
            // active; with laneCount 8 and both of 2 threads busy the pool becomes 3 wide. The
            // next throttle call may set it back to its tier's size.
            if (max < Math.min(laneCount, 4) && prefetchPool.getActiveCount() >= max) {
                int grown = max + 1;
                // The maximum goes up before the core size because ThreadPoolExecutor rejects a
                // core size above the maximum.
                prefetchPool.setMaximumPoolSize(grown);
                prefetchPool.setCorePoolSize(grown);
            }
        }
    }

    private StreamPrefetcher() {}

    /**
     * Parses "x,z[,r]" with r defaulting to 2, so "100,-40" gives {100, -40, 2}. A null or blank
     * spec gives null, which leaves deep measuring off.
     */
    private static int[] parseDeepMeasure(String spec) {
        if (spec != null && !spec.isBlank()) {
            try {
                String[] parts = spec.split(",");
                // A spec with only one part throws ArrayIndexOutOfBoundsException on parts[1], and
                // a non-number throws NumberFormatException; the RuntimeException catch turns both
                // into null.
                return new int[]{Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 2};
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Order matters here: the trace and memory reports, the periodic flush and the deep-measure
     * batch run before the noprefetch check; parked grid retries are re-offered every fourth tick;
     * the full scan with plate scoring, grid priming and pool sizing runs only when tickCount is a
     * multiple of 32.
     */
    public static void onServerTick(MinecraftServer server) {
        tickCount++;
        FlowTrace.maybeReport();
        MemoryReport.maybeReport(server);
        // The mask test holds once in 1024 ticks, at ticks 1024, 2048 and so on.
        if ((tickCount & 1023) == 0) {
            RawFlowTileStore.flushAsync();
        }
        // Waits until server.method_3820() and RiverFlowFields.deepProbeReady() both hold; if the
        // level lookup below returns null, deepMeasureStarted stays false and a later tick tries
        // again.
        if (deepMeasureTarget != null && !deepMeasureStarted && server.method_3820()
                && RiverFlowFields.deepProbeReady()) {
            class_3218 overworld = server.method_3847(class_1937.field_25179);
            if (overworld != null) {
                deepMeasureStarted = true;
                RiverFlowField.BiomeClass bc = RiverFlowFields.classifierFor(overworld);
                RiverFlowField.OrientationField of = RiverFlowFields.orientationFor(overworld);
                int rs = RiverFlowFields.regionSize();
                int rr = deepMeasureTarget[2];
                // Steps one region size at a time over a (2r+1)² block; the default r = 2 makes 25
                // requests at PASSIVE_PRIORITY, each deduplicated by submitRiverFieldBuild.
                for (int dz = -rr; dz <= rr; dz++) {
                    for (int dx = -rr; dx <= rr; dx++) {
                        submitRiverFieldBuild(bc, of, deepMeasureTarget[0] + dx * rs,
                                deepMeasureTarget[1] + dz * rs, PASSIVE_PRIORITY);
                    }
                }
                Constants.LOG.info("[SR-DEEPMEASURE] requested {} river-flow regions around ({},{})",
                        (2 * rr + 1) * (2 * rr + 1), deepMeasureTarget[0], deepMeasureTarget[1]);
            }
        }
        // With -Dpritavan.noprefetch the tick stops after the once-only deep measure, so it
        // schedules no plate, field or grid work.
        if (prefetchDisabled) {
            return;
        }
        // Without generated rivers only the flow fields around overworld players are warmed.
        if (!Services.PLATFORM.generateRivers()) {
            if (Services.PLATFORM.flowVanillaRivers()) {
                // On this path fields are offered on every tick, not every 32nd, for each
                // field_25179 level with players; the region markers in submitRiverFieldBuild stop
                // the repeats from queueing duplicates.
                for (class_3218 l : server.method_3738()) {
                    if (l.method_27983().equals(class_1937.field_25179) && !l.method_18456().isEmpty()) {
                        primeVanillaRiverFields(l);
                    }
                }
            }
            return;
        }
        // Read before the drain, so a scan that empties the parked map on this same tick still
        // counts it when setting the minimum tier below.
        boolean hasParked = !parkedRetries.isEmpty();
        // Parked grid retries are re-offered every fourth tick, a bounded batch at a time.
        if (hasParked && (tickCount & 3) == 0) {
            // At most 12 retries per drain, taken in the map's iteration order; the rest wait for
            // the next fourth tick.
            int cap = MAX_PARKED_PER_TICK;
            Iterator<Runnable> it = parkedRetries.values().iterator();
            List<Runnable> batch = new ArrayList<>(cap);
            while (it.hasNext() && batch.size() < cap) {
                batch.add(it.next());
                // Each retry is removed before it runs, so one that parks again re-enters
                // parkedRetries through merge as a fresh entry rather than chaining onto itself.
                it.remove();
            }
            for (Runnable retry : batch) {
                // Each retry calls submitGridBuild with urgent set, which only queues a task on
                // urgentPool, so the tick thread does no building here.
                retry.run();
            }
        }
        // Everything below runs on one tick in 32, and only with generated rivers and prefetching
        // on.
        if ((tickCount & 31) != 0) {
            return;
        }
        // Drop trails of players who have left.
        if (!playerTrails.isEmpty()) {
            // Trails are keyed by method_5667(); keys not found among the players of
            // server.method_3760().method_14571() are dropped.
            Set<UUID> online = new HashSet<>();
            for (class_3222 player : server.method_3760().method_14571()) {
                online.add(player.method_5667());
            }
            playerTrails.keySet().retainAll(online);
        }
        // Each player in a field_25179 level adds two coordinates, flattened pairwise into one
        // array for LowResGrid; with no such players the array is empty.
        List<int[]> focusPoints = new ArrayList<>();
        for (class_3218 level : server.method_3738()) {
            if (level.method_27983().equals(class_1937.field_25179)) {
                for (class_3222 player : level.method_18456()) {
                    focusPoints.add(new int[]{player.method_24515().method_10263(),
                            player.method_24515().method_10260()});
                }
            }
        }
        int[] focus = new int[focusPoints.size() * 2];
        for (int i = 0; i < focusPoints.size(); i++) {
            focus[i * 2] = focusPoints.get(i)[0];
            focus[i * 2 + 1] = focusPoints.get(i)[1];
        }
        LowResGrid.setFocusPoints(focus);
        // Highest frontier tier seen in this scan; it stays 0 under join grace and in levels
        // without players.
        int tier = 0;
        // Join grace: while any overworld player is freshly spawned, only demand runs.
        boolean graceActive = false;
        // The break leaves only the inner player loop; the level loop goes on, which changes
        // nothing once graceActive is true.
        if (!joinGraceDisabled) {
            for (class_3218 lg : server.method_3738()) {
                if (lg.method_27983().equals(class_1937.field_25179)) {
                    for (class_3222 pg : lg.method_18456()) {
                        if (pg.field_6012 < joinGraceTicks) {
                            graceActive = true;
                            break;
                        }
                    }
                }
            }
        }
        // For each field_25179 level with players: urgent plates around each player, then, outside
        // grace and with fastChunkLoading on, ahead and background plate warming, then field and
        // grid priming.
        for (class_3218 level : server.method_3738()) {
            if (!level.method_27983().equals(class_1937.field_25179)) {
                continue;
            }
            // The engine is looked up before the empty check; levels without players are skipped
            // entirely.
            RiverEngine engine = StreamsWorldgen.engine(level);
            if (level.method_18456().isEmpty()) {
                continue;
            }
            // With fastChunkLoading off no plate is prepared ahead of the players; chunk steps ask for their own.
            if (!Services.PLATFORM.fastChunkLoading()) {
                primeVanillaRiverFields(level);
                primeFlowGrids(level, engine, server);
                continue;
            }
            // scale is the plate scale, at least 256. span, the diagonal offset for
            // requestPlatesAround, is the method_14568 value times 16, at least 160 and at most
            // scale: plateScale 512 and a value of 12 give min(512, max(160, 192)) = 192.
            int scale = (int) Math.max(256.0d, engine.config().plateScale());
            int span = Math.min(scale, Math.max(160, server.method_3760().method_14568() * 16));
            // Both maps collect scores from every player in the level; merge with min keeps each
            // plate's best score over all of them.
            Map<PlateKey, Double> ahead = new HashMap<>();
            Map<PlateKey, Double> disc = new HashMap<>();
            for (class_3222 player : level.method_18456()) {
                // Urgent plates around the player are requested even during grace, so the plate
                // under a new player and its diagonal neighbours still get built.
                requestPlatesAround(engine, player.method_24515(), span);
                if (graceActive) {
                    continue;
                }
                // Only reached outside grace, so trails gain samples only on those scans.
                double[] vel = playerVelocity(player);
                accumulatePlateCosts(engine, player.method_24515(), vel, scale, ahead, disc);
                // Once any player lifts the tier to 2 or more, the remaining players are not
                // measured; the value left is 2, 3 or 4 from the player that got it there.
                if (tier < 2) {
                    tier = Math.max(tier, frontierTier(engine, player, scale));
                }
            }
            if (graceActive) {
                primeVanillaRiverFields(level);
                primeFlowGrids(level, engine, server);
                continue;
            }
            // Last scan's queued ahead tasks are dropped first, so this scan's fresh order
            // replaces them instead of queueing behind them.
            dropAheadTasks();
            // Background plates outside the prefetch radius of every current player are cancelled.
            dropStalePlateTasks(engine, level, Services.PLATFORM.prefetchRadius());
            // Once the cheapest plate ahead is cached, warm by plain distance instead of by heading.
            PlateKey goal = null;
            double goalCost = Double.MAX_VALUE;
            // goal ends as the plate with the lowest heading-weighted cost; with ahead empty it
            // stays null and ahead, also empty, is used.
            for (Map.Entry<PlateKey, Double> e : ahead.entrySet()) {
                if (e.getValue() < goalCost) {
                    goalCost = e.getValue();
                    goal = e.getKey();
                }
            }
            // A player heading east has the eastern plate cheapest; once that plate is cached, the
            // rest are warmed nearest first from disc instead of by heading.
            Map<PlateKey, Double> targets = goal != null && engine.isPlateCached(goal) ? disc : ahead;
            List<Map.Entry<PlateKey, Double>> order = new ArrayList<>(targets.entrySet());
            // Sorting before submission gives cheaper plates lower sequence numbers, and
            // equal-priority tasks run by sequence, so the cheapest plates build first.
            order.sort(Map.Entry.comparingByValue());
            for (Map.Entry<PlateKey, Double> entry : order) {
                requestPlate(engine, entry.getKey(), AHEAD_PRIORITY);
            }
            // Nether players warm the overworld plates at their scaled position.
            class_3218 nether = server.method_3847(class_1937.field_25180);
            // Radius 0 in platesNear asks only for the plates at the multiplied point; these
            // requests share AHEAD_PRIORITY with the overworld ones.
            if (nether != null && !nether.method_18456().isEmpty()) {
                double netherScale = nether.method_8597().comp_646();
                for (class_3222 player : nether.method_18456()) {
                    PlateKey[] near = engine.platesNear(player.method_23317() * netherScale,
                            player.method_23321() * netherScale, 0.0d);
                    for (PlateKey plate : near) {
                        requestPlate(engine, plate, AHEAD_PRIORITY);
                    }
                }
            }
            // Background requests come after the ahead ones, at a lower priority, and stop once
            // the queue holds 256 tasks.
            prefetchAroundPlayers(engine, level);
            primeVanillaRiverFields(level);
            primeFlowGrids(level, engine, server);
        }
        // Lag steps come off first. Tier 3 with a scan that came 2.2 s after the previous one
        // gives 3 - 1 = 2; if the average tick then exceeds 42 ms it drops to 1.
        int target = Math.max(0, tier - lagTier());
        // Only tiers 1 and 2 give up a step under overload; tier 0 has nothing to give and tiers 3
        // and 4 keep their lanes.
        if (target >= 1 && target <= 2 && averageTickMillis(server) > TICK_OVERLOAD_MILLIS) {
            target--;
        }
        // Outstanding parked grid retries hold the tier at 2 or more, so the plates and fields
        // those retries requested on the prefetch pool get lanes; join grace overrides this.
        if (!graceActive && (hasParked || !parkedRetries.isEmpty())) {
            target = Math.max(target, 2);
        }
        // Runs on every scan, also with no players at all, where tier 0 leaves a single lane.
        applyBackgroundThrottle(target);
    }

    private static double averageTickMillis(MinecraftServer server) {
        // The figure from method_54834 is divided by one million, so it is read as nanoseconds and
        // returned in milliseconds.
        return server.method_54834() / 1_000_000.0d;
    }

    /** Steps to take off the frontier tier when the scan itself came late (a lagging server). */
    private static int lagTier() {
        // Measures the wall-clock gap between consecutive scans, which are 32 ticks apart;
        // lastSampleNanos is written only here, and the first call returns 0.
        long nowNanos = System.nanoTime();
        long previous = lastSampleNanos;
        lastSampleNanos = nowNanos;
        if (previous == 0L) {
            return 0;
        }
        double elapsedMs = (nowNanos - previous) / 1_000_000.0d;
        // At 50 ms per tick 32 ticks take 1600 ms, so 2000 ms means ticks averaged at least 62.5
        // ms and 2560 ms at least 80 ms.
        if (elapsedMs >= 2_560.0d) {
            return 2;
        }
        return elapsedMs >= 2_000.0d ? 1 : 0;
    }

    /**
     * How close unready plates come to the player: {@code 4} at the player or within 16 blocks,
     * {@code 3}, {@code 2} and {@code 1} for rings at a third, two thirds and five thirds of
     * {@code span}, {@code 0} when none of those rings touch an unready plate.
     */
    private static int frontierTier(RiverEngine engine, class_3222 player, int span) {
        // onServerTick passes the plate scale as span; with 768 the rings are 16, 256, 512 and
        // 1280 blocks. An unready plate hit by the 512 ring but not by the 256 ring gives tier 2.
        int px = player.method_31477();
        int pz = player.method_31479();
        // The player's own plate must be ready and the 16-block ring clear before the wider rings
        // are checked; otherwise the result is 4, the busiest setting.
        if (engine.isPlateReady(engine.plateAt(px, pz)) && !hasUnreadyPlateAround(engine, px, pz, 16)) {
            if (hasUnreadyPlateAround(engine, px, pz, span / 3)) {
                return 3;
            }
            if (hasUnreadyPlateAround(engine, px, pz, span * 2 / 3)) {
                return 2;
            }
            return hasUnreadyPlateAround(engine, px, pz, span * 5 / 3) ? 1 : 0;
        }
        return 4;
    }

    private static boolean hasUnreadyPlateAround(RiverEngine engine, int px, int pz, int ring) {
        // Sixteen samples at 22.5° steps round the circle; at ring 256 the second sample rounds to
        // offset (237, 98). The first unready sample ends the check.
        for (int i = 0; i < 16; i++) {
            double angle = i * (Math.PI / 8.0d);
            if (!engine.isPlateReady(engine.plateAt(px + (int) Math.round(Math.cos(angle) * ring),
                    pz + (int) Math.round(Math.sin(angle) * ring)))) {
                return true;
            }
        }
        return false;
    }

    /** Size the speculative pool for the frontier tier and pass the tier on to the low-res sweepers. */
    private static void applyBackgroundThrottle(int tier) {
        // Lane counts by tier with laneCount 8: tier 4 gives 8, tier 3 gives 6, tier 2 gives 2,
        // tier 1 and tier 0 give 1.
        int desired;
        if (tier >= 4) {
            // laneCount is half the cores, at least two but at most cores minus two, and never
            // below one: 8 cores give 4, 16 give 8, 2 give 1.
            desired = laneCount;
        } else if (tier == 3) {
            desired = Math.max(1, laneCount * 3 / 4);
        } else if (tier == 2) {
            desired = Math.max(1, laneCount / 3);
        } else if (tier == 1) {
            desired = Math.max(1, laneCount / 5);
        } else {
            desired = 1;
        }
        if (urgentLaneEnabled) {
            // Pending urgent builds run on this pool too, so keep enough lanes for them.
            desired = Math.max(desired, Math.min(maxConcurrentDemands, pendingUrgent.get()));
        }
        // With pendingUrgent at 5 the floor is min(3, 5) = 3 lanes, one per build permit.
        synchronized (poolLock) {
            if (prefetchPool.getCorePoolSize() != desired
                    || prefetchPool.getMaximumPoolSize() != desired) {
                // Growing raises the maximum first; shrinking lowers the core first.
                // ThreadPoolExecutor rejects a core size above the maximum, so either call in the
                // other order would throw.
                if (desired >= prefetchPool.getMaximumPoolSize()) {
                    prefetchPool.setMaximumPoolSize(desired);
                    prefetchPool.setCorePoolSize(desired);
                } else {
                    prefetchPool.setCorePoolSize(desired);
                    prefetchPool.setMaximumPoolSize(desired);
                }
            }
        }
        // Opt-in (-Dpritavan.caldiag) trace of tier changes.
        if (Boolean.getBoolean("pritavan.caldiag") && tier != lastLoggedTier) {
            Constants.LOG.info("[SR-POOL] frontier tier {} -> {} (prefetch lanes {})",
                    lastLoggedTier, tier, desired);
            lastLoggedTier = tier;
        }
        // The tier itself, not the lane count, is passed on, so LowResGrid sees the same 0 to 4
        // scale.
        LowResGrid.setBackgroundThrottle(tier);
    }

    /** Clear all queued prefetch work and its bookkeeping. */
    public static void clearPending() {
        // The queues are cleared without running their tasks, so none of their finally blocks run.
        // The marker sets and parked maps are cleared alongside, so later requests are not taken
        // for duplicates. Tasks already running carry on and remove their own markers when done.
        // Queued urgent plate builds give back their pendingUrgent count, as their finally would.
        for (Runnable runnable : prefetchPool.getQueue()) {
            // Only queued urgent plate tasks carried a pendingUrgent increment; the decrement is
            // tied to remove returning true, so a task a worker took in the meantime is not
            // counted twice.
            if (urgentLaneEnabled && runnable instanceof PrioritizedTask task && task.priority == URGENT_PRIORITY
                    && task.plateKey != PrioritizedTask.NO_KEY && prefetchPool.getQueue().remove(task)) {
                pendingUrgent.decrementAndGet();
            }
        }
        // Whatever is left, field and grid tasks included, is dropped here.
        prefetchPool.getQueue().clear();
        urgentPool.getQueue().clear();
        queuedPlateKeys.clear();
        urgentPlateKeys.clear();
        queuedRegionKeys.clear();
        queuedGridKeys.clear();
        parkedRetries.clear();
        parkedSinceMillis.clear();
        // Velocity history restarts for every player after a clear.
        playerTrails.clear();
    }

    /** Warm the river-flow field regions around each player (the player's own region first). */
    private static void primeVanillaRiverFields(class_3218 level) {
        // When vanillaWaterFlow is off and streamWaterState(0) passes method_27852 for
        // class_2246.field_10382, no field region is warmed.
        boolean stockWaterOnly = !Services.PLATFORM.vanillaWaterFlow()
                && Services.PLATFORM.streamWaterState(0).method_27852(class_2246.field_10382);
        if (Services.PLATFORM.flowVanillaRivers() && !stockWaterOnly) {
            RiverFlowField.BiomeClass classifier = RiverFlowFields.classifierFor(level);
            RiverFlowField.OrientationField of = RiverFlowFields.orientationFor(level);
            // A 3×3 block of regions per player, one region size apart, with only the centre at
            // AHEAD_PRIORITY; with region size 256 and a player at (100, 40) the requests run from
            // (-156, -216) to (356, 296).
            int rs = RiverFlowFields.regionSize();
            for (class_3222 player : level.method_18456()) {
                int px = player.method_31477();
                int pz = player.method_31479();
                for (int dz = -1; dz <= 1; dz++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        submitRiverFieldBuild(classifier, of, px + dx * rs, pz + dz * rs,
                                dx == 0 && dz == 0 ? AHEAD_PRIORITY : PASSIVE_PRIORITY);
                    }
                }
            }
        }
    }

    private static void submitRiverFieldBuild(RiverFlowField.BiomeClass classifier,
            RiverFlowField.OrientationField of, int bx, int bz, int priority) {
        // Dedup is by the owning region key, so two positions in one region share one task.
        long key = RiverFlowFields.owningRegionKey(bx, bz);
        if (!queuedRegionKeys.add(key)) {
            // Already queued: move the queued task up if this request has a higher priority.
            for (Runnable task : prefetchPool.getQueue()) {
                // The removed task is re-executed with its same inner task and region key; the
                // marker stays set throughout, and the inner finally still clears it. A task
                // already running, or no longer queued, is left alone.
                if (task instanceof PrioritizedTask prioritized
                        && prioritized.regionKey == key
                        && prioritized.priority > priority
                        && prefetchPool.getQueue().remove(prioritized)) {
                    // Field tasks carry NO_KEY as their plate key, so the plate-key scans in
                    // dropAheadTasks, dropStalePlateTasks and plateDiag pass over them.
                    prefetchPool.execute(new PrioritizedTask(priority,
                            sequence.getAndIncrement(), PrioritizedTask.NO_KEY, key, prioritized.task));
                    break;
                }
            }
            return;
        }
        // The finally clears the region marker even when ensureRegion throws, so a failed region
        // can be asked for again on a later scan.
        prefetchPool.execute(new PrioritizedTask(priority, sequence.getAndIncrement(),
                PrioritizedTask.NO_KEY, key, () -> {
                    try {
                        RiverFlowFields.ensureRegion(classifier, of, bx, bz);
                    } catch (Throwable t) {
                        Constants.LOG.warn("Prefetch of river-flow field near ({},{}) failed", bx, bz, t);
                    } finally {
                        queuedRegionKeys.remove(key);
                    }
                }));
    }

    /** Submit flow-grid builds for chunks around each player that have no grid in memory. */
    private static void primeFlowGrids(class_3218 level, RiverEngine engine, MinecraftServer server) {
        if (!Services.PLATFORM.vanillaWaterFlow()) {
            return;
        }
        RiverFlowField.BiomeClass classifier = RiverFlowFields.classifierFor(level);
        RiverFlowField.OrientationField of = RiverFlowFields.orientationFor(level);
        boolean withVanilla = Services.PLATFORM.flowVanillaRivers();
        // Chunk ring is the method_14568 value plus two; with 10 that is a 25×25 square per
        // player.
        int ring = server.method_3760().method_14568() + 2;
        // The budget is shared by all players in this call and counts only submitted chunks, so
        // with many gridless chunks the first player can use all 128.
        int budget = MAX_GRID_SUBMITS;
        for (class_3222 player : level.method_18456()) {
            int pcx = player.method_31477() >> 4;
            int pcz = player.method_31479() >> 4;
            for (int dz = -ring; dz <= ring && budget > 0; dz++) {
                for (int dx = -ring; dx <= ring && budget > 0; dx++) {
                    int cx = pcx + dx;
                    int cz = pcz + dz;
                    // Only chunks where peek returns null are offered; queuedGridKeys inside
                    // submitGridBuild absorbs those still queued from the last scan.
                    if (StreamFlowGrid.peek(cx, cz) == null) {
                        submitGridBuild(level, engine, classifier, of, withVanilla, cx, cz, false, null);
                        budget--;
                    }
                }
            }
        }
    }

    /**
     * Log everything known about the current at one block: the fluid state, the server and
     * client grids, the grid's dependencies, the river field, the stream plan, the carve tile
     * and the grid state of the surrounding chunks.
     */
    public static void flowTrace(RiverEngine engine, class_3218 level, int x, int y, int z) {
        Logger log = Constants.LOG;
        int chx = x >> 4;
        int chz = z >> 4;
        // Same 64-bit packing as submitGridBuild, so the lookups into parkedSinceMillis and
        // parkedRetries match; chunk (-1, 2) packs to 0xFFFFFFFF00000002.
        long key = (((long) chx) << 32) ^ (chz & 0xFFFFFFFFL);
        boolean withVanilla = Services.PLATFORM.flowVanillaRivers();
        // top is the method_8624 height at (x, z) minus one; the loop below logs both the asked y
        // and this top.
        int top = level.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
        log.info("[SR-FLOWCELL] ==== current at ({}, {}, {}) chunk ({},{}) water top y={} "
                + "| vanillaWaterFlow={} flowVanillaRivers={} ====",
                x, y, z, chx, chz, top, Services.PLATFORM.vanillaWaterFlow(), withVanilla);
        for (int wy : new int[]{y, top}) {
            class_2338 p = new class_2338(x, wy, z);
            class_3610 f = level.method_8316(p);
            // The property is read only after method_28498 reports it present, so states without
            // it log falling as false.
            boolean falling = f.method_28498(class_3609.field_15902)
                    && f.method_11654(class_3609.field_15902);
            log.info("[SR-FLOWCELL] block y={}: fluid={} source={} amount={} falling={} | "
                            + "getFlow={} | push angle={} speed={} streamCurrent={}",
                    wy, f.method_15769() ? "none" : f.method_15772().getClass().getSimpleName(),
                    f.method_15771(), f.method_15761(), falling,
                    f.method_15769() ? "-" : String.valueOf(f.method_15758(level, p)),
                    describeAngle(StreamFlowGrid.angleForEntityPush(level, x, wy, z)),
                    String.format(Locale.ROOT, "%.2f",
                            StreamFlowGrid.speedForPhysics(level, x, wy, z)),
                    StreamFlowGrid.streamCurrentAt(level, x, wy, z));
        }
        logGridColumn(log, "server", StreamFlowGrid.peek(chx, chz), x, z, y, top);
        logGridColumn(log, "client", ClientFlowGrids.gridAt(chx, chz), x, z, y, top);
        // Null unless an urgent grid build for this chunk has parked and not yet delivered.
        Long parkedMs = parkedSinceMillis.get(key);
        RiverFlowField.BiomeClass classifier = RiverFlowFields.classifierFor(level);
        RiverFlowField.OrientationField orient = RiverFlowFields.orientationFor(level);
        // gridDependenciesReady is called with urgent false, so the trace requests no missing
        // plate or field.
        log.info("[SR-FLOWCELL] grid state: provisional={} parked retry={} parked for {} | "
                        + "every dependency in memory={}",
                StreamFlowGrid.isIncomplete(chx, chz), parkedRetries.containsKey(key),
                parkedMs == null ? "-" : (System.currentTimeMillis() - parkedMs) + " ms",
                gridDependenciesReady(engine, classifier, orient, withVanilla, chx, chz, false));
        // The flow angle is read only from a ready region; otherwise it is NaN and logs as none.
        boolean fieldReady = RiverFlowFields.isRegionReady(x, z);
        double flowRad = fieldReady ? RiverFlowFields.flowRadAt(classifier, orient, x, z) : Double.NaN;
        StringBuilder classRow = new StringBuilder();
        for (int dz = -2; dz <= 2; dz++) {
            classRow.append(dz == -2 ? "" : "/");
            for (int dx = -2; dx <= 2; dx++) {
                // Shift binds looser than +, so this is ((x >> 2) + dx) << 2, the block x of the
                // quart dx quarts away. x = 13 lies in quart 3, so dx = -2 gives gx = 4.
                int gx = (x >> 2) + dx << 2;
                int gz = (z >> 2) + dz << 2;
                int c = classifier.classify(gx, gz);
                // Class 1 prints R, class 2 prints O, any other value L.
                char g = c == 1 ? 'R' : (c == 2 ? 'O' : 'L');
                // Lower case marks a quart where RiverFlowFields.bridgedNear holds.
                classRow.append(RiverFlowFields.bridgedNear(gx, gz) ? Character.toLowerCase(g) : g);
            }
        }
        log.info("[SR-FLOWCELL] river field: region ready={} current={} | biome class, "
                        + "5x5 quarts around (R river, O ocean, L land; lower-case = gap-bridged): {}",
                fieldReady,
                Double.isNaN(flowRad) ? "none" : String.format(Locale.ROOT, "%.0f deg",
                        Math.toDegrees(flowRad)),
                classRow);
        // Only read the plan when the plates are already in memory, so the trace never builds one.
        if (engine.platesReadyNear(x + 0.5, z + 0.5, 0.0)) {
            ColumnPlan plan = engine.plan(x, z);
            if (plan == ColumnPlan.NONE) {
                log.info("[SR-FLOWCELL] stream plan: none (not one of our streams)");
            } else {
                log.info("[SR-FLOWCELL] stream plan: carriesFlow={} inChannel={} dir=({}, {}) speed={} "
                                + "surface={} bed={}",
                        StreamFlowGrid.carriesFlow(plan), plan.inChannel(),
                        String.format(Locale.ROOT, "%.2f", plan.fluidFlowDirX()),
                        String.format(Locale.ROOT, "%.2f", plan.fluidFlowDirZ()),
                        String.format(Locale.ROOT, "%.2f", plan.speed()),
                        plan.waterSurfaceY(), plan.bedY());
            }
        } else {
            log.info("[SR-FLOWCELL] stream plan: plate not in memory (not built from here)");
        }
        RawFlowTiles.Tile tile = RawFlowTiles.get(chx, chz);
        if (tile == null) {
            log.info("[SR-FLOWCELL] carve tile: none for this chunk");
        } else {
            // The carve tile indexes columns x-major, (x & 15) * 16 + (z & 15), unlike the flow
            // grid's (x & 15) + (z & 15) * 16.
            int o = (x & 15) * 16 + (z & 15);
            log.info("[SR-FLOWCELL] carve tile: dir=({}, {}) surface={} bed={}",
                    tile.dirX()[o], tile.dirZ()[o], tile.surfaceY()[o], tile.bedY()[o]);
        }
        // Each chunk of the 5×5 block gives two glyphs, server then client, with rows separated by
        // slashes.
        StringBuilder ring = new StringBuilder();
        for (int dz = -2; dz <= 2; dz++) {
            ring.append(dz == -2 ? "" : " / ");
            for (int dx = -2; dx <= 2; dx++) {
                ring.append(gridStateGlyphs(chx + dx, chz + dz));
            }
        }
        log.info("[SR-FLOWCELL] chunks around, 5x5 server|client (- none, 0 built still, "
                + "F flowing, p provisional, P parked): {}", ring);
    }

    /** Angle code (0..255 over a full turn) in degrees, or {@code NONE} for -1. */
    private static String describeAngle(byte code) {
        // -1 is the none marker, so byte 255 never prints as an angle; code 64 gives 64 / 255 ×
        // 360 ≈ 90 deg.
        return code == -1 ? "NONE"
                : String.format(Locale.ROOT, "%.0f deg", (code & 0xFF) / 255.0d * 360.0d);
    }

    private static String gridStateGlyphs(int chunkX, int chunkZ) {
        // Server glyph precedence: a parked retry prints P, a provisional grid p, otherwise
        // gridGlyph of the in-memory grid.
        long key = (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
        byte[] server = StreamFlowGrid.peek(chunkX, chunkZ);
        byte[] client = ClientFlowGrids.gridAt(chunkX, chunkZ);
        return "" + (parkedRetries.containsKey(key) ? 'P'
                : StreamFlowGrid.isIncomplete(chunkX, chunkZ) ? 'p' : gridGlyph(server)) + gridGlyph(client);
    }

    /**
     * Layer 0's angle bytes are checked first, then each further layer at 1536-byte strides; any
     * angle other than -1 means flowing, and a grid with none gives '0'.
     */
    private static char gridGlyph(byte[] grid) {
        if (grid == null) {
            return '-';
        }
        for (int i = 0; i < Math.min(grid.length, 256); i++) {
            if (grid[i] != -1) {
                return 'F';
            }
        }
        for (int layer = 1; layer < StreamFlowGrid.layerCount(grid); layer++) {
            for (int c = 0; c < 256; c++) {
                if (grid[layer * 1536 + c] != -1) {
                    return 'F';
                }
            }
        }
        return '0';
    }

    /** One grid's layers at the column under (x, z), and which layer each given y reads. */
    private static void logGridColumn(Logger log, String tag, byte[] grid, int x, int z, int... ys) {
        if (grid == null) {
            log.info("[SR-FLOWCELL] {} grid: none for this chunk", tag);
            return;
        }
        if (grid.length == 0) {
            log.info("[SR-FLOWCELL] {} grid: built, no current anywhere in this chunk", tag);
            return;
        }
        // Column index is x-minor: x = 13, z = 2 gives 13 + 2 × 16 = 45.
        int col = (x & 15) + (z & 15) * 16;
        int layerCount = StreamFlowGrid.layerCount(grid);
        StringBuilder layers = new StringBuilder();
        for (int i = 0; i < layerCount; i++) {
            // Grids shorter than 1536 bytes hold only angles, so every layer reads offset 0 and no
            // speed or band is printed.
            int base = grid.length < 1536 ? 0 : i * 1536;
            layers.append(" | layer ").append(i).append(": angle=")
                    .append(describeAngle(grid[base + col]));
            if (grid.length >= 1536) {
                layers.append(" speed=")
                        .append(String.format(Locale.ROOT, "%.2f",
                                StreamFlowGrid.unpackSpeed(grid[base + 256 + col])))
                        .append(" band=").append(StreamFlowGrid.bandLo(grid, i, col))
                        .append("..").append(StreamFlowGrid.bandHi(grid, i, col));
            }
        }
        // In the short form a y reads layer 0 when the column has an angle and -1 otherwise; full
        // grids ask StreamFlowGrid.layerAt.
        for (int y : ys) {
            layers.append(" | y=").append(y).append(" reads layer ")
                    .append(grid.length < 1536
                            ? (grid[col] == -1 ? -1 : 0)
                            : StreamFlowGrid.layerAt(grid, col, y));
        }
        log.info("[SR-FLOWCELL] {} grid: {} bytes, {} layer(s), {} column(s) of this chunk "
                        + "flowing{}", tag, grid.length, layerCount,
                countFlowingColumns(grid), layers);
    }

    private static int countFlowingColumns(byte[] grid) {
        int flowing = 0;
        int layerCount = StreamFlowGrid.layerCount(grid);
        // A column counts once if any layer has an angle; the bounds check keeps reads inside
        // short grids.
        for (int c = 0; c < 256; c++) {
            for (int i = 0; i < layerCount; i++) {
                int base = grid.length < 1536 ? 0 : i * 1536;
                if (base + c < grid.length && grid[base + c] != -1) {
                    flowing++;
                    break;
                }
            }
        }
        return flowing;
    }

    /**
     * Submit one flow-grid build. Speculative builds ({@code urgent == false}) go to the
     * prefetch pool, deduplicated per chunk, and give up when a dependency is missing. Urgent
     * builds go to the urgent pool; when a dependency is missing they request it, park a retry,
     * and on the first park deliver a provisional grid. {@code onDone} (may be null) runs once
     * the build resolves, or once the provisional grid has been delivered.
     */
    public static void submitGridBuild(class_3218 level, RiverEngine engine,
            RiverFlowField.BiomeClass classifier, RiverFlowField.OrientationField orient,
            boolean withVanilla, int chunkX, int chunkZ, boolean urgent, Runnable onDone) {
        // Only speculative builds are deduplicated here; urgent calls always submit, and their
        // duplicates meet in parkedRetries instead.
        long gridKey = (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
        if (!urgent && !queuedGridKeys.add(gridKey)) {
            return;
        }
        (urgent ? urgentPool : prefetchPool).execute(new PrioritizedTask(
                urgent ? AHEAD_PRIORITY : BACKGROUND_PRIORITY, sequence.getAndIncrement(), () -> {
                    boolean ownsOnDone = true;
                    try {
                        // A complete in-memory grid skips straight to clearing the park time and
                        // running onDone.
                        if (StreamFlowGrid.peek(chunkX, chunkZ) == null
                                || StreamFlowGrid.isIncomplete(chunkX, chunkZ)) {
                            // A speculative build gives up on a missing dependency without
                            // requesting it; its marker is cleared in the finally, so a later scan
                            // can offer it again.
                            if (!gridDependenciesReady(engine, classifier, orient, withVanilla, chunkX, chunkZ, urgent)) {
                                if (urgent) {
                                    // One parked entry per chunk. A request that parks while another
                                    // waits is chained to it, so each captured onDone runs when the
                                    // chunk resolves.
                                    parkedRetries.merge(gridKey, () -> submitGridBuild(level, engine,
                                            classifier, orient, withVanilla, chunkX, chunkZ, true, onDone),
                                            (parked, later) -> () -> { parked.run(); later.run(); });
                                    // Only the first park of a chunk builds the provisional grid
                                    // and runs onDone at once; later parks leave their onDone
                                    // inside the chained retry, to run when the chunk resolves.
                                    if (parkedSinceMillis.putIfAbsent(gridKey, System.currentTimeMillis()) == null) {
                                        StreamFlowGrid.buildProvisional(level, engine, classifier, orient, withVanilla, chunkX, chunkZ);
                                        if (onDone != null) {
                                            onDone.run();
                                        }
                                    }
                                    // Clearing ownsOnDone stops the finally from running onDone a
                                    // second time on the first park, or too early on later ones.
                                    ownsOnDone = false;
                                }
                                return;
                            }
                            // Reached for a missing or incomplete grid once every dependency is in
                            // memory.
                            StreamFlowGrid.getOrBuild(level, engine, classifier, orient, withVanilla, chunkX, chunkZ);
                        }
                        // Removing the park time ends this chunk's parked episode, so a later park
                        // starts a new one with a fresh provisional build; FlowTrace records how
                        // long the park lasted.
                        Long since = parkedSinceMillis.remove(gridKey);
                        if (since != null && FlowTrace.ON) {
                            FlowTrace.parkedDelivery(System.currentTimeMillis() - since);
                        }
                    } catch (Throwable t) {
                        // A failure is logged and the finally still runs, so the marker is cleared
                        // and onDone, if owned, still runs.
                        Constants.LOG.warn("Flow-grid build at chunk ({},{}) failed", chunkX, chunkZ, t);
                    } finally {
                        if (!urgent) {
                            queuedGridKeys.remove(gridKey);
                        }
                        if (ownsOnDone && onDone != null) {
                            onDone.run();
                        }
                    }
                }));
    }

    /**
     * Whether every plate near the chunk centre is cached and, with vanilla rivers, the field
     * regions at the four diagonal offsets are ready. A non-urgent check stops at the first
     * miss; an urgent one requests every missing dependency.
     */
    private static boolean gridDependenciesReady(RiverEngine engine,
            RiverFlowField.BiomeClass classifier, RiverFlowField.OrientationField orient,
            boolean withVanilla, int chunkX, int chunkZ, boolean urgent) {
        boolean ok = true;
        // Chunk (3, -2) has centre (56, -24); with vanilla rivers its field probes are (39, -41),
        // (73, -41), (39, -7) and (73, -7), 9 or 10 blocks outside the chunk's 48..63 and -32..-17
        // spans.
        int px = (chunkX << 4) + 8;
        int pz = (chunkZ << 4) + 8;
        for (PlateKey plate : engine.platesNear(px, pz, PLATE_SEARCH_RADIUS)) {
            if (!engine.isPlateCached(plate)) {
                // An urgent check goes on past misses, so one pass requests every missing plate
                // and field before it reports false.
                if (!urgent) {
                    return false;
                }
                FlowTrace.plateRequests.incrementAndGet();
                // The reason is set just around noteDemand and removed right after, so it labels
                // only this demand.
                RiverEngine.DEMAND_REASON.set("flow grid for chunk (" + chunkX + "," + chunkZ + ")");
                RiverEngine.noteDemand(plate, px, pz, PLATE_SEARCH_RADIUS);
                RiverEngine.DEMAND_REASON.remove();
                // Missing plates go to the prefetch pool at AHEAD_PRIORITY, not to urgentPool.
                requestPlate(engine, plate, AHEAD_PRIORITY);
                ok = false;
            }
        }
        if (withVanilla) {
            for (int sz = -1; sz <= 1; sz += 2) {
                for (int sx = -1; sx <= 1; sx += 2) {
                    int bx = px + sx * 17;
                    int bz = pz + sz * 17;
                    if (!RiverFlowFields.isRegionReady(bx, bz)) {
                        if (!urgent) {
                            return false;
                        }
                        FlowTrace.fieldRequests.incrementAndGet();
                        submitRiverFieldBuild(classifier, orient, bx, bz, AHEAD_PRIORITY);
                        ok = false;
                    }
                }
            }
        }
        return ok;
    }

    /** One line on a plate: cached, queued marker, and the lane of its queued task if any. */
    public static String plateDiag(RiverEngine engine, PlateKey plate) {
        // Reports the first queued task with this plate key; background tasks also read as
        // passive, and a build that is running shows none with marker true.
        long key = (((long) plate.cx()) << 32) ^ (plate.cz() & 0xFFFFFFFFL);
        String queued = "none";
        for (Runnable runnable : prefetchPool.getQueue()) {
            if (runnable instanceof PrioritizedTask task && task.plateKey == key) {
                queued = task.priority == URGENT_PRIORITY ? "URGENT"
                        : task.priority == AHEAD_PRIORITY ? "ahead" : "passive";
                break;
            }
        }
        return "cached=" + engine.isPlateCached(plate) + " marker=" + queuedPlateKeys.contains(key)
                + " queued=" + queued;
    }

    /** Prefetch pool snapshot: pool size, backlog, active builds and urgent waiters. One line. */
    public static String laneDiag() {
        return "exec=" + prefetchPool.getPoolSize() + "/" + prefetchPool.getCorePoolSize()
                + " queue=" + prefetchPool.getQueue().size()
                + " activeBuilds=" + RiverEngine.activeBuildCount()
                + " urgentWaiters=" + LowResGrid.urgentWaiterCount();
    }

    /**
     * Request one plate build on the prefetch pool at the given priority. An urgent request for
     * a plate that is already queued promotes the queued task; if none can be promoted the
     * demand is recorded as deferred.
     */
    private static void requestPlate(RiverEngine engine, PlateKey key, int priority) {
        if (serverStopping && priority != URGENT_PRIORITY) {
            return;
        }
        // A cached plate is marked wanted; it goes on only for an urgent request with the urgent
        // lane on and the plate not yet ready.
        if (engine.isPlateCached(key)) {
            engine.markPlateWanted(key);
            if (!urgentLaneEnabled || priority != URGENT_PRIORITY || engine.isPlateReady(key)) {
                return;
            }
        }
        long id = (((long) key.cx()) << 32) ^ (key.cz() & 0xFFFFFFFFL);
        // A failed add means a build for this plate is queued or running; only urgent requests go
        // further, to promote it or record the demand.
        if (!queuedPlateKeys.add(id)) {
            if (urgentLaneEnabled && priority == URGENT_PRIORITY) {
                boolean promoted = false;
                // Promotion removes the queued copy and submits a new urgent task with a fresh
                // sequence; remove returning false means a worker took it first, and the search
                // goes on.
                for (Runnable task : prefetchPool.getQueue()) {
                    if (task instanceof PrioritizedTask prioritized
                            && prioritized.plateKey == id
                            && prioritized.priority != URGENT_PRIORITY
                            && prefetchPool.getQueue().remove(prioritized)) {
                        // Counted because buildPlate's finally decrements pendingUrgent for each
                        // urgent task it runs.
                        pendingUrgent.incrementAndGet();
                        prefetchPool.execute(new PrioritizedTask(URGENT_PRIORITY,
                                sequence.getAndIncrement(), id, () -> buildPlate(engine, key, id, URGENT_PRIORITY)));
                        // Adds a lane if all are busy, so the promoted task need not wait for a
                        // running build to end.
                        growPrefetchPool();
                        promoted = true;
                        break;
                    }
                }
                // Not promoted means the build is running or already urgent; BuildGate.promote(id)
                // is told instead.
                if (!promoted) {
                    BuildGate.promote(id);
                }
                if (!promoted && deferredDemandKeys.add(id)) {
                    LowResGrid.noteDeferredDemand();
                    // The build may have finished between the marker check and this insert.
                    if (!queuedPlateKeys.contains(id) && deferredDemandKeys.remove(id)) {
                        LowResGrid.deferredDemandDone();
                    }
                }
            }
            return;
        }
        // A fresh urgent request is counted in pendingUrgent for the same reason as a promotion.
        if (urgentLaneEnabled && priority == URGENT_PRIORITY) {
            pendingUrgent.incrementAndGet();
        }
        prefetchPool.execute(new PrioritizedTask(priority, sequence.getAndIncrement(), id,
                () -> buildPlate(engine, key, id, priority)));
        if (urgentLaneEnabled && priority == URGENT_PRIORITY) {
            growPrefetchPool();
        }
    }

    /** Player demand for a plate: an urgent request on the prefetch pool. */
    public static void submitChunkDemand(RiverEngine engine, PlateKey plate) {
        requestPlate(engine, plate, URGENT_PRIORITY);
    }

    /** A chunk step's demand for the river-flow region at a block: a field build on the prefetch pool, ahead of passive ones. */
    public static void submitFieldDemand(class_3218 level, int bx, int bz) {
        submitRiverFieldBuild(RiverFlowFields.classifierFor(level), RiverFlowFields.orientationFor(level), bx, bz, AHEAD_PRIORITY);
    }

    /** True if at least one urgent task is still queued on the prefetch pool. */
    private static boolean hasUrgentQueued() {
        // Linear scan of the prefetch queue; buildPlate's wait loop calls it each 250 ms.
        for (Runnable task : prefetchPool.getQueue()) {
            if (task instanceof PrioritizedTask prioritized && prioritized.priority == URGENT_PRIORITY) {
                return true;
            }
        }
        return false;
    }

    private static void buildPlate(RiverEngine engine, PlateKey key, long id, int priority) {
        // A non-urgent build dequeued after a stop clears only its own marker and exits.
        if (serverStopping && priority != URGENT_PRIORITY) {
            queuedPlateKeys.remove(id);
            return;
        }
        boolean requeued = false;
        try {
            // Non-urgent builds wait (up to 60 s) while urgent waiters exist and four builds run.
            if (priority != URGENT_PRIORITY) {
                // With urgent waiters and four builds active, a background build sleeps in 250 ms
                // steps for up to 60 s, leaving early if the plate got cached, the server is
                // stopping or an urgent task is queued, and building anyway once the deadline
                // passes.
                long deadline = System.nanoTime() + 60_000_000_000L;
                while (LowResGrid.urgentWaiterCount() > 0
                        && RiverEngine.activeBuildCount() >= 4
                        && System.nanoTime() < deadline) {
                    if (serverStopping) {
                        // These returns pass through the outer finally, which clears the marker
                        // and any deferred demand.
                        return;
                    }
                    if (engine.isPlateCached(key)) {
                        return;
                    }
                    if (hasUrgentQueued()) {
                        // Requeue behind the urgent work and free this worker for it.
                        prefetchPool.execute(new PrioritizedTask(priority, sequence.getAndIncrement(),
                                id, () -> buildPlate(engine, key, id, priority)));
                        // requeued keeps the finally from clearing the marker, which the new copy
                        // still needs.
                        requeued = true;
                        return;
                    }
                    Thread.sleep(250L);
                }
            }
            if (urgentLaneEnabled && priority == URGENT_PRIORITY) {
                // Waits for one of the three permits; the wait ignores interruption.
                buildPermits.acquireUninterruptibly();
            }
            try {
                // A plate that became ready while waiting needs no build; the inner finally still
                // gives back the permit.
                if (urgentLaneEnabled && priority == URGENT_PRIORITY && engine.isPlateReady(key)) {
                    return;
                }
                if (priority == URGENT_PRIORITY) {
                    // Registered as deferred demand for the build's duration; the outer finally
                    // calls deferredDemandDone when it removes the key.
                    if (deferredDemandKeys.add(id)) {
                        LowResGrid.noteDeferredDemand();
                    }
                    // The urgent flag brackets the demanded build; the outer finally clears it for
                    // builds of every priority.
                    LowResGrid.setUrgentBuild(true);
                    BuildGate.asDemanded(() -> engine.networkFor(key));
                } else {
                    engine.networkFor(key);
                }
            } finally {
                if (urgentLaneEnabled && priority == URGENT_PRIORITY) {
                    buildPermits.release();
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag the sleep cleared; the build is abandoned and the
            // finally clears the marker.
            Thread.currentThread().interrupt();
        } catch (Throwable t) {
            Constants.LOG.warn("Prefetch of river region {} failed", key, t);
        } finally {
            LowResGrid.setUrgentBuild(false);
            if (!requeued) {
                queuedPlateKeys.remove(id);
                if (deferredDemandKeys.remove(id)) {
                    LowResGrid.deferredDemandDone();
                }
            }
            // Each urgent task decrements once here, matching the increment made in requestPlate
            // at submission or promotion.
            if (urgentLaneEnabled && priority == URGENT_PRIORITY) {
                pendingUrgent.decrementAndGet();
            }
        }
    }

    /**
     * Cancel queued background plate builds outside the plate radius around the players; only
     * does work when the wanted set changed since the last scan.
     */
    private static void dropStalePlateTasks(RiverEngine engine, class_3218 level, int radius) {
        Set<Long> wanted = new HashSet<>();
        for (class_3222 player : level.method_18456()) {
            class_2338 pos = player.method_24515();
            PlateKey home = engine.plateAt(pos.method_10263(), pos.method_10260());
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    // Shifts bind tighter than & and & tighter than ^, so this is ((long) cx <<
                    // 32) ^ (cz & 0xFFFFFFFFL), the same packing as requestPlate; radius 2 wants
                    // 25 plates per player.
                    wanted.add((long) (home.cx() + dx) << 32 ^ home.cz() + dz & 0xFFFFFFFFL);
                }
            }
        }
        // lastWantedPlates changes only here, so an equal set means the players' plate squares
        // have not moved since the last cancellation pass.
        if (wanted.equals(lastWantedPlates)) {
            return;
        }
        lastWantedPlates = wanted;
        for (Runnable runnable : prefetchPool.getQueue()) {
            if (runnable instanceof PrioritizedTask task
                    && task.priority == BACKGROUND_PRIORITY && task.plateKey != PrioritizedTask.NO_KEY
                    && !wanted.contains(task.plateKey) && prefetchPool.getQueue().remove(task)) {
                queuedPlateKeys.remove(task.plateKey);
            }
        }
    }

    /** Cancel all queued ahead-of-player plate builds; each scan submits them afresh. */
    private static void dropAheadTasks() {
        // Each removal also clears the marker, so this scan can request the same plate again.
        for (Runnable runnable : prefetchPool.getQueue()) {
            if (runnable instanceof PrioritizedTask task
                    && task.priority == AHEAD_PRIORITY && task.plateKey != PrioritizedTask.NO_KEY
                    && prefetchPool.getQueue().remove(task)) {
                queuedPlateKeys.remove(task.plateKey);
            }
        }
    }

    /** Request the plates in the prefetch radius around each player, while the queue has room. */
    private static void prefetchAroundPlayers(RiverEngine engine, class_3218 level) {
        int radius = Services.PLATFORM.prefetchRadius();
        for (class_3222 player : level.method_18456()) {
            class_2338 pos = player.method_24515();
            PlateKey home = engine.plateAt(pos.method_10263(), pos.method_10260());
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    // Counts every queued task; once 256 are queued the whole call ends, players
                    // later in the list included.
                    if (prefetchPool.getQueue().size() >= MAX_QUEUED_PLATES) {
                        return;
                    }
                    // requestPlate skips plates already queued and only marks cached ones wanted.
                    requestPlate(engine, new PlateKey(home.cx() + dx, home.cz() + dz), BACKGROUND_PRIORITY);
                }
            }
        }
    }

    /** Urgent builds for the plate at {@code pos} and the plates at its four diagonal corners. */
    private static void requestPlatesAround(RiverEngine engine, class_2338 pos, int span) {
        // Five plates: the one under pos and those span blocks away on each diagonal; repeats
        // among them are skipped by submitUrgentPlate's marker.
        submitUrgentPlate(engine, engine.plateAt(pos.method_10263(), pos.method_10260()));
        submitUrgentPlate(engine, engine.plateAt(pos.method_10263() + span, pos.method_10260() + span));
        submitUrgentPlate(engine, engine.plateAt(pos.method_10263() + span, pos.method_10260() - span));
        submitUrgentPlate(engine, engine.plateAt(pos.method_10263() - span, pos.method_10260() + span));
        submitUrgentPlate(engine, engine.plateAt(pos.method_10263() - span, pos.method_10260() - span));
    }

    /** Urgent plate builds around a teleport destination. */
    public static void submitUrgentAt(class_3218 level, int x, int z) {
        try {
            // Only field_25179 levels with generated rivers get urgent plates; any exception is
            // logged and swallowed, so the caller never sees a failure from here.
            if (level == null || !Services.PLATFORM.generateRivers()
                    || !level.method_27983().equals(class_1937.field_25179)) {
                return;
            }
            RiverEngine engine = StreamsWorldgen.engine(level);
            // Same span as onServerTick's: the plate scale of at least 256, capped by the
            // method_14568 value times 16 with a floor of 160.
            int span = Math.min((int) Math.max(256.0, engine.config().plateScale()),
                    Math.max(160, level.method_8503().method_3760().method_14568() * 16));
            // The y from method_8615 only fills the position; requestPlatesAround reads
            // method_10263 and method_10260 from it.
            requestPlatesAround(engine, new class_2338(x, level.method_8615(), z), span);
        } catch (Throwable t) {
            Constants.LOG.warn("Urgent prefetch for teleport destination ({},{}) failed (ignored)", x, z, t);
        }
    }

    public static boolean isServerStopping() {
        return serverStopping;
    }

    public static void onServerStopping() {
        // Set first, so requests and builds racing this method already see the stop.
        serverStopping = true;
        ChunkStallWatch.stop();
        PlateRiverCache.releaseAllWaiters();
        // Urgent tasks stay queued in this pass; clearPending below removes them and gives back
        // their pendingUrgent counts.
        for (Runnable runnable : prefetchPool.getQueue()) {
            if (runnable instanceof PrioritizedTask task
                    && task.priority != URGENT_PRIORITY && prefetchPool.getQueue().remove(task)
                    && task.plateKey != PrioritizedTask.NO_KEY) {
                queuedPlateKeys.remove(task.plateKey);
            }
        }
        // Every urgentPool task goes; only plate tasks carry a key, and their markers are cleared.
        for (Runnable runnable : urgentPool.getQueue()) {
            if (runnable instanceof PrioritizedTask task
                    && urgentPool.getQueue().remove(task) && task.plateKey != PrioritizedTask.NO_KEY) {
                urgentPlateKeys.remove(task.plateKey);
            }
        }
        clearPending();
        // Tier 4 is what applyBackgroundThrottle passes at its busiest.
        LowResGrid.setBackgroundThrottle(4);
    }

    /** Reopen after a stop and, while fastChunkLoading is on, warm the plates around the world origin. */
    public static void warmWorldOrigin(RiverEngine engine) {
        // Clears the stop flag and reopens the plate cache before any request, since requestPlate
        // refuses non-urgent work while stopping.
        serverStopping = false;
        PlateRiverCache.reopen();
        // The origin stays the only focus point until the first scan with players replaces it.
        LowResGrid.setFocusPoints(new int[]{0, 0});
        if (!Services.PLATFORM.fastChunkLoading()) {
            return;
        }
        PlateKey origin = engine.plateAt(0, 0);
        submitUrgentPlate(engine, origin);
        Set<PlateKey> around = new HashSet<>();
        // Samples a 7×7 lattice at -480, -320, ..., 480 on both axes; the set drops plates sampled
        // more than once and the origin plate, which already went urgent.
        for (int z = -WARM_ORIGIN_RADIUS; z <= WARM_ORIGIN_RADIUS; z += 160) {
            for (int x = -WARM_ORIGIN_RADIUS; x <= WARM_ORIGIN_RADIUS; x += 160) {
                PlateKey plate = engine.plateAt(x, z);
                if (!plate.equals(origin)) {
                    around.add(plate);
                }
            }
        }
        for (PlateKey plate : around) {
            // Origin neighbours go on the prefetch pool at AHEAD_PRIORITY, so a later scan's
            // dropAheadTasks may cancel any still queued.
            requestPlate(engine, plate, AHEAD_PRIORITY);
        }
    }

    /** Build a plate on the urgent pool unless it is cached or already queued there. */
    private static void submitUrgentPlate(RiverEngine engine, PlateKey key) {
        // urgentPlateKeys is separate from queuedPlateKeys, so a plate queued on the prefetch pool
        // can still be submitted here.
        if (engine.isPlateCached(key)) {
            return;
        }
        long id = (((long) key.cx()) << 32) ^ (key.cz() & 0xFFFFFFFFL);
        if (!urgentPlateKeys.add(id)) {
            return;
        }
        // On urgentPool only urgent plates and AHEAD grid builds are queued, so these plates run
        // before any queued grid build.
        urgentPool.execute(new PrioritizedTask(URGENT_PRIORITY, sequence.getAndIncrement(), () -> {
            try {
                engine.networkFor(key);
            } catch (Throwable t) {
                Constants.LOG.warn("Urgent prefetch of river region {} failed", key, t);
            } finally {
                urgentPlateKeys.remove(id);
            }
        }));
    }

    /**
     * Score the plates on a grid around {@code pos}: {@code ahead} gets the distance weighted
     * by the direction of travel (cheaper ahead, dearer behind), {@code disc} the plain
     * distance; each plate keeps its lowest score.
     */
    private static void accumulatePlateCosts(RiverEngine engine, class_2338 pos, double[] vel, int reach,
            Map<PlateKey, Double> ahead, Map<PlateKey, Double> disc) {
        // Lattice step is half the reach but at least 256: reach 512 samples -512..512 in steps of
        // 256, 25 points; reach 256 samples 9; reach 1000 steps by 500.
        int step = Math.max(256, reach / 2);
        for (int dz = -reach; dz <= reach; dz += step) {
            for (int dx = -reach; dx <= reach; dx += step) {
                double dist = Math.hypot(dx, dz);
                double cost = dist;
                if (dist > 1e-06 && (vel[0] != 0.0 || vel[1] != 0.0)) {
                    // cost = dist × (1.25 - 0.75 × cos) of the angle to the heading: straight
                    // ahead gives 0.5 × dist, sideways 1.25 × dist, straight behind 2.0 × dist.
                    cost = dist * (HEADING_BIAS_BASE - 0.75 * ((dx * vel[0] + dz * vel[1]) / dist));
                }
                PlateKey plate = engine.plateAt(pos.method_10263() + dx, pos.method_10260() + dz);
                ahead.merge(plate, cost, Math::min);
                disc.merge(plate, dist, Math::min);
            }
        }
    }

    /** Unit direction of the player's recent travel, or (0, 0) when too short or too recent. */
    private static double[] playerVelocity(class_3222 player) {
        ArrayDeque<double[]> trail = playerTrails.computeIfAbsent(player.method_5667(), uuid -> new ArrayDeque<>());
        // One sample {tick, x, z} per call, about every 32 ticks, so the 400-tick window keeps
        // around 13 samples.
        trail.addLast(new double[]{tickCount, player.method_23317(), player.method_23321()});
        while (!trail.isEmpty() && tickCount - trail.peekFirst()[0] > TRAIL_WINDOW_TICKS) {
            trail.removeFirst();
        }
        double[] oldest = trail.peekFirst();
        // The oldest sample must be at least 160 ticks old, so a new trail needs six scans. A
        // player 60 blocks east of a 200-tick-old sample gets (1, 0); 20 blocks is under the
        // 32-block minimum and gives (0, 0).
        if (oldest != null && !(tickCount - oldest[0] < MIN_TRAIL_AGE_TICKS)) {
            double dx = player.method_23317() - oldest[1];
            double dz = player.method_23321() - oldest[2];
            double dist = Math.hypot(dx, dz);
            return dist >= MIN_MOVE_BLOCKS ? new double[]{dx / dist, dz / dist} : new double[]{0.0, 0.0};
        }
        return new double[]{0.0, 0.0};
    }

    /** Time the biome classifier over a tile four plate scales wide, on a background thread. */
    public static void biomeBench(RiverEngine engine, class_3218 level, int x, int z) {
        int plateScale = (int) Math.round(engine.config().plateScale());
        // The tile is four plate scales wide: plateScale 512 gives a 2048-block square centred on
        // (x, z).
        int tile = 4 * plateScale;
        int spacing = 8;
        RiverFlowField.BiomeClass bc = RiverFlowFields.classifierFor(level);
        Thread thread = new Thread(() -> {
            int half = tile / 2;
            long warm = 0L;
            // A first pass of 48×48 calls from the tile's corner; its summed classes reach the log
            // as warm & 1, so the pass has a result that is used.
            for (int bz = z - half; bz < z - half + spacing * 48; bz += spacing) {
                for (int bx = x - half; bx < x - half + spacing * 48; bx += spacing) {
                    warm += bc.classify(bx, bz);
                }
            }
            long start = System.nanoTime();
            long samples = 0L;
            long ocean = 0L;
            // Inclusive bounds give tile / spacing + 1 samples per axis: 2048 / 8 + 1 = 257, so
            // 66049 timed calls.
            for (int bz = z - half; bz <= z + half; bz += spacing) {
                for (int bx = x - half; bx <= x + half; bx += spacing) {
                    if (bc.classify(bx, bz) == 2) {
                        ocean += 1L;
                    }
                    samples += 1L;
                }
            }
            double ms = (System.nanoTime() - start) / 1_000_000.0;
            double usPerCall = ms * 1000.0 / Math.max(1L, samples);
            Constants.LOG.info("[SR-BIOMEBENCH] 4x plateScale tile {}x{} (plateScale={}), spacing {}: {} getNoiseBiome samples in {} ms = {} us/call, {}% ocean [warm {}]",
                    tile, tile, plateScale, spacing, samples, String.format("%.0f", ms),
                    String.format("%.3f", usPerCall),
                    String.format("%.1f", 100.0 * ocean / Math.max(1L, samples)), warm & 1L);
        }, "pritavan-biomebench");
        thread.setDaemon(true);
        thread.start();
    }

    public static void diagnoseColumn(RiverEngine engine, class_3218 level, int x, int z) {
        perchDiagColumn(engine, level, x, z);
        perchDiagChunk(engine, level, new class_1923(new class_2338(x, 0, z)));
    }

    /**
     * Generate a 5x5 chunk block around the target, run every column diagnostic there (and at
     * the optional sweep, mono-audit and probe-file targets), then halt the server.
     */
    public static void autoTrace(MinecraftServer server, int x, int z) {
        class_3218 overworld = server.method_30002();
        int chunkX = x >> 4;
        int chunkZ = z >> 4;
        Constants.LOG.info("[SR-AUTOTRACE] target=({},{}) chunk=({},{}) -- force-generating a 5x5 chunk block (the precise plate region from the diagnostics); nothing else is loaded",
                x, z, chunkX, chunkZ);
        // FormSampler counters are read before and after generation; the differences count height
        // queries made while these chunks generated.
        long keptBefore = FormSampler.keptIr.sum();
        long handedBefore = FormSampler.handedBack.sum();
        long start = System.nanoTime();
        int generated = 0;
        // 5×5 = 25 method_8497 calls around the target chunk.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                overworld.method_8497(chunkX + dx, chunkZ + dz);
                generated++;
            }
        }
        long elapsedMs = (System.nanoTime() - start) / 1000000L;
        long kept = FormSampler.keptIr.sum() - keptBefore;
        long handed = FormSampler.handedBack.sum() - handedBefore;
        Constants.LOG.info("[SR-AUTOTRACE] generated {} chunks in {} ms; dumping placed-column diagnostics",
                generated, elapsedMs);
        // Per-query time divides the whole generation time by the query count, which the log
        // itself frames as an upper figure.
        Constants.LOG.info("[SR-AUTOTRACE] height queries through the walk during that build: {} served, {} handed to the host, {} total{}",
                kept, handed, kept + handed,
                kept + handed == 0L ? " (zero -- either the walk is off, or this build asks it for nothing)"
                        : String.format(Locale.ROOT, "; %.1f us each if they owned the whole %d ms",
                        elapsedMs * 1000.0 / (kept + handed), elapsedMs));
        RiverEngine engine = StreamsWorldgen.engine(overworld);
        // Thirteen columns from z - 24 to z + 24 in steps of 4.
        for (int dz = -24; dz <= 24; dz += 4) {
            diagnoseColumn(engine, overworld, x, z + dz);
        }
        traceColumn(engine, overworld, x, z);
        superTrace(engine, overworld, x, z);
        spoutScan(engine, overworld, x, z, 768);
        laneScan(engine, overworld, x, z, laneScanRadius);
        // -Dpritavan.sweep holds targets "x,z" separated by semicolons; each gets the same
        // diagnostics as the main target.
        String sweep = System.getProperty("pritavan.sweep");
        if (sweep != null && !sweep.isBlank()) {
            for (String target : sweep.split(";")) {
                String[] parts = target.split(",");
                // The try covers the diagnostics too, so a runtime exception from any of them ends
                // that target with the bad-target warning and the loop moves on.
                try {
                    int tx = Integer.parseInt(parts[0].trim());
                    int tz = Integer.parseInt(parts[1].trim());
                    // 3×3 chunks around each sweep target go through method_8497 before it is
                    // diagnosed.
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            overworld.method_8497((tx >> 4) + dx, (tz >> 4) + dz);
                        }
                    }
                    diagnoseColumn(engine, overworld, tx, tz);
                    traceColumn(engine, overworld, tx, tz);
                    superTrace(engine, overworld, tx, tz);
                    spoutScan(engine, overworld, tx, tz, 768);
                    laneScan(engine, overworld, tx, tz, laneScanRadius);
                } catch (RuntimeException e) {
                    Constants.LOG.warn("[SR-AUTOTRACE] bad sweep target '{}'", target);
                }
            }
        }
        // -Dpritavan.monoaudit is "x,z[,radius]" with the radius defaulting to 96.
        String monoSpec = System.getProperty("pritavan.monoaudit");
        if (monoSpec != null && !monoSpec.isBlank()) {
            String[] parts = monoSpec.split(",");
            try {
                monoAudit(engine, overworld, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        parts.length >= 3 ? Integer.parseInt(parts[2].trim()) : 96);
            } catch (RuntimeException e) {
                Constants.LOG.warn("[SR-MONOAUDIT] bad pritavan.monoaudit '{}'", monoSpec, e);
            }
        }
        // -Dpritavan.probefile names a file of "x,z" lines, each probed with this level's
        // generator and noise.
        String probeFile = System.getProperty("pritavan.probefile");
        if (probeFile != null && !probeFile.isBlank()) {
            probeFile(engine, overworld, overworld.method_14178().method_12129(),
                    overworld.method_14178().method_41248(), probeFile);
        }
        Constants.LOG.info("[SR-AUTOTRACE] diagnostics complete; halting server");
        // server.method_3747(false) follows the completion log, once every diagnostic above has
        // returned.
        server.method_3747(false);
    }

    /** For each "x,z" line of the file: ground, surface, nearest water and this world's channel. */
    private static void probeFile(RiverEngine engine, class_3218 level, class_2794 generator, class_7138 noise,
            String path) {
        List<String> lines;
        try {
            // Reads the whole file at once; an unreadable path logs one warning and probes
            // nothing.
            lines = Files.readAllLines(Path.of(path));
        } catch (IOException e) {
            Constants.LOG.warn("[SR-PROBE] cannot read {}", path, e);
            return;
        }
        int wet = 0;
        int dry = 0;
        for (String raw : lines) {
            String line = raw.trim();
            // Blank lines and lines starting with # are skipped; coordinates may be decimals and
            // are floored, so -0.5 becomes -1.
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] parts = line.split(",");
                int bx;
                int bz;
                try {
                    bx = (int) Math.floor(Double.parseDouble(parts[0].trim()));
                    bz = (int) Math.floor(Double.parseDouble(parts[1].trim()));
                } catch (RuntimeException e) {
                    Constants.LOG.warn("[SR-PROBE] bad line '{}'", line);
                    continue;
                }
                int ground = generator.method_16397(bx, bz, class_2902.class_2903.field_13195, level, noise) - 1;
                int surface = generator.method_16397(bx, bz, class_2902.class_2903.field_13194, level, noise) - 1;
                // Set when the field_13194 height is above the field_13195 height at the column;
                // the log labels that WATER.
                boolean inWater = surface > ground;
                double nearest = Double.NaN;
                // Square rings of radius 4, 8, ..., 32 on a 4-block lattice, testing only each
                // ring's edge; the first wet cell in scan order ends the search and its
                // straight-line distance is reported, so at r = 4 a hit at (-4, -4) reports 5.66
                // even when (0, 4) is also wet.
                for (int r = 4; r <= 32 && Double.isNaN(nearest); r += 4) {
                    for (int dx = -r; dx <= r && Double.isNaN(nearest); dx += 4) {
                        for (int dz = -r; dz <= r; dz += 4) {
                            if (Math.max(Math.abs(dx), Math.abs(dz)) == r) {
                                int g = generator.method_16397(bx + dx, bz + dz, class_2902.class_2903.field_13195,
                                        level, noise) - 1;
                                if (generator.method_16397(bx + dx, bz + dz, class_2902.class_2903.field_13194, level,
                                        noise) - 1 > g) {
                                    nearest = Math.hypot(dx, dz);
                                    // The break leaves only the dz loop; the dx and r loops stop
                                    // through their NaN checks.
                                    break;
                                }
                            }
                        }
                    }
                }
                if (inWater) {
                    wet++;
                } else {
                    dry++;
                }
                // lakeAt and plan are queried for every probed line, wet or dry.
                Lake lake = engine.lakeAt(bx, bz);
                ColumnPlan plan = engine.plan(bx, bz);
                Constants.LOG.info("[SR-PROBE] ({},{}) ground={} surface={} -> {} | nearest water {} | lake={} | this world's channel here: inCorridor={} surface={}",
                        bx, bz, ground, surface, inWater ? "WATER" : "dry",
                        Double.isNaN(nearest) ? ">32" : String.format(Locale.ROOT, "%.0f", nearest),
                        lake == null ? "none" : "level " + lake.level(), plan.inCorridor(),
                        plan.inCorridor() ? String.valueOf(plan.waterSurfaceY()) : "-");
            }
        }
        Constants.LOG.info("[SR-PROBE] {} column(s): {} stand in water, {} are dry", wet + dry, wet, dry);
    }

    /**
     * Find planned water that sits at least {@link #MIN_UPHILL_DROP} above nearby lower water
     * (not downstream of it) with no ground line between them, skipping columns whose flow
     * reaches that lower level (cascades).
     */
    public static void monoAudit(RiverEngine engine, class_3218 level, int x, int z, int radius) {
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        // Arrays hold (2r+1)² cells: the default radius 96 gives 193² = 37249.
        int size = radius * 2 + 1;
        int[] surface = new int[size * size];
        double[] flowX = new double[size * size];
        double[] flowZ = new double[size * size];
        int[] floor = new int[size * size];
        // MIN_VALUE marks an unsampled cell in both arrays; an unsampled floor also stops the
        // directional walk below.
        Arrays.fill(surface, Integer.MIN_VALUE);
        Arrays.fill(floor, Integer.MIN_VALUE);
        PlateKey home = engine.plateAt(x, z);
        int margin = 32;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int bx = x + dx;
                int bz = z + dz;
                // A cell is sampled only if its plate and the plates 32 blocks away along each
                // axis all equal the home plate, keeping the audit 32 blocks from plate seams.
                if (engine.plateAt(bx, bz).equals(home) && engine.plateAt(bx - margin, bz).equals(home)
                        && engine.plateAt(bx + margin, bz).equals(home) && engine.plateAt(bx, bz - margin).equals(home)
                        && engine.plateAt(bx, bz + margin).equals(home)) {
                    int idx = (dz + radius) * size + (dx + radius);
                    ColumnPlan plan = engine.plan(bx, bz);
                    int ground = generator.method_16397(bx, bz, class_2902.class_2903.field_13195, level, noise) - 1;
                    int carvedFloor = ground;
                    int water = Integer.MIN_VALUE;
                    // Water starts at the planned surface; within 24 blocks of an outlet a nearby
                    // lake may raise it by at most 4, so surface 63 with lake level 70 gives
                    // max(63, min(70, 67)) = 67.
                    if (plan.inCorridor()) {
                        water = plan.waterSurfaceY();
                        if (plan.distToOutlet() <= 24.0) {
                            int lakeLevel = RiverCarverFeature.nearbyLakeLevel(engine, bx, bz,
                                    level.method_31607(), level.method_31600() + 1);
                            if (lakeLevel != Integer.MIN_VALUE) {
                                water = Math.max(water, Math.min(lakeLevel, plan.waterSurfaceY() + 4));
                            }
                        }
                        // Surface 64, ground 70 and bankBlend 0.5 give 64 + round(0.5 × 6) = 67;
                        // the floor never exceeds the ground.
                        carvedFloor = Math.min(ground,
                                plan.waterSurfaceY()
                                        + (int) Math.round(plan.bankBlend() * Math.max(0, ground - plan.waterSurfaceY())));
                        // Away from outlets and lakes, a floor carved down to or below an adjacent
                        // covering lake's level is lifted to one above that level, but not past
                        // the ground.
                        if (carvedFloor < ground && engine.lakeAt(bx, bz) == null && plan.distToOutlet() > 24.0) {
                            int coveringLevel = RiverCarverFeature.adjacentCoveringLakeLevel(engine, bx, bz);
                            if (coveringLevel != Integer.MIN_VALUE && ground > coveringLevel
                                    && carvedFloor <= coveringLevel) {
                                carvedFloor = Math.min(ground, coveringLevel + 1);
                            }
                        }
                        // Flow is stored as a unit vector; zero-length flow stays (0, 0), so that
                        // cell checks all eight directions.
                        double len = Math.hypot(plan.flowDirX(), plan.flowDirZ());
                        if (len > 1e-06) {
                            flowX[idx] = plan.flowDirX() / len;
                            flowZ[idx] = plan.flowDirZ() / len;
                        }
                    }
                    // A higher lake surface overrides the plan and zeroes the flow, so lake cells
                    // check all eight directions too.
                    int lakeSurface = engine.lakeSurfaceAt(bx, bz);
                    if (lakeSurface != Integer.MIN_VALUE && lakeSurface > water) {
                        water = lakeSurface;
                        flowX[idx] = 0.0;
                        flowZ[idx] = 0.0;
                    }
                    surface[idx] = water;
                    floor[idx] = carvedFloor;
                }
            }
        }
        int offenders = 0;
        int[] histogram = new int[33];
        StringBuilder worst = new StringBuilder();
        int listed = 0;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int idx = (dz + radius) * size + (dx + radius);
                int water = surface[idx];
                if (water != Integer.MIN_VALUE) {
                    int bestDrop = 0;
                    int bestTarget = 0;
                    int targetX = 0;
                    int targetZ = 0;
                    // Directions with a dot of 0.5 or more with the flow, within 60° of
                    // downstream, are skipped; the rest are walked out up to 10 cells.
                    for (int d = 0; d < 8; d++) {
                        int stepX = DIR_X[d];
                        int stepZ = DIR_Z[d];
                        double len = Math.sqrt(stepX * stepX + stepZ * stepZ);
                        if (!(flowX[idx] * stepX / len + flowZ[idx] * stepZ / len >= DOWNSTREAM_DOT)) {
                            int barrier = Integer.MIN_VALUE;
                            for (int step = 1; step <= MAX_UPHILL_STEPS; step++) {
                                int nx = dx + stepX * step;
                                int nz = dz + stepZ * step;
                                // Leaving the grid or reaching an unsampled cell ends this
                                // direction.
                                if (nx < -radius || nx > radius || nz < -radius || nz > radius) {
                                    break;
                                }
                                int nIdx = (nz + radius) * size + (nx + radius);
                                int nWater = surface[nIdx];
                                int nFloor = floor[nIdx];
                                if (nFloor == Integer.MIN_VALUE) {
                                    break;
                                }
                                // A target must be at least two steps away and at least 3 lower,
                                // with everything crossed so far below this water; the first such
                                // cell ends the direction, and the largest drop over all
                                // directions is kept.
                                if (nWater != Integer.MIN_VALUE && step >= 2 && water - nWater >= MIN_UPHILL_DROP
                                        && barrier < water) {
                                    int drop = water - nWater;
                                    if (drop > bestDrop) {
                                        bestDrop = drop;
                                        bestTarget = nWater;
                                        targetX = x + nx;
                                        targetZ = z + nz;
                                    }
                                    break;
                                }
                                // The first step always ends up here, so the adjacent cell only
                                // ever acts as barrier; once the barrier reaches this column's
                                // water the direction ends.
                                barrier = Math.max(barrier, Math.max(nFloor, nWater));
                                if (barrier >= water) {
                                    break;
                                }
                            }
                        }
                    }
                    // Columns whose flow reaches the target's level are cascades and skipped; a
                    // target 5 cells straight away gives reach ceil(5) + 4 = 9, so
                    // reachesLevelDownstream takes 4 two-block steps.
                    if (bestDrop > 0 && !reachesLevelDownstream(engine, x + dx, z + dz, bestTarget + 1,
                            (int) Math.ceil(Math.hypot(targetX - (x + dx), targetZ - (z + dz))) + 4)) {
                        offenders++;
                        // Drops of 32 or more share the last bucket.
                        histogram[Math.min(32, bestDrop)]++;
                        // The first 20 offenders are listed, after that only drops of 12 or more,
                        // up to 90 lines in all.
                        if (listed < 20 || bestDrop >= 12 && listed < 90) {
                            worst.append(String.format(Locale.ROOT,
                                    "%n  water %d at (%d,%d) would pour onto water %d at (%d,%d) drop=%d",
                                    water, x + dx, z + dz, bestTarget, targetX, targetZ, bestDrop));
                            listed++;
                        }
                    }
                }
            }
        }
        StringBuilder histogramText = new StringBuilder();
        // Buckets start at 3, the smallest drop the audit can record.
        for (int drop = 3; drop < histogram.length; drop++) {
            if (histogram[drop] > 0) {
                histogramText.append(String.format("%n   drop %2d : %d columns", drop, histogram[drop]));
            }
        }
        // With no offenders the log ends in CLEAN and the worst-offenders list is empty.
        Constants.LOG.info("[SR-MONOAUDIT] {}x{} around ({},{}): {} uphill-water columns (drop >= {} onto nearby lower water, no containing ground line between, cascades exempt).{}{}{}",
                size, size, x, z, offenders, MIN_UPHILL_DROP, histogramText,
                offenders > 0 ? "\n worst offenders:" : " CLEAN.", worst);
    }

    /** ASCII map of channel water, corridors and lakes around (x, z), plus the nearby segments. */
    public static void segmentMap(RiverEngine engine, class_3218 level, int x, int z, int radius) {
        StringBuilder builder = new StringBuilder(32768);
        builder.append(String.format(Locale.ROOT, "%n=== STREAM SEGMENT MAP @ (%d,%d) radius %d, step 2 ===%n",
                x, z, radius));
        builder.append("  digit = channel water surface (last digit) | # = bank/berm corridor | L = lake | . = untouched | @ = here")
                .append(String.format(Locale.ROOT, "%n"));
        Map<Integer, Integer> levels = new HashMap<>();
        // Every second block on both axes, so radius 64 gives 65 rows of 65 glyphs.
        for (int bz = z - radius; bz <= z + radius; bz += 2) {
            builder.append(String.format(Locale.ROOT, "  z%6d  ", bz));
            for (int bx = x - radius; bx <= x + radius; bx += 2) {
                char glyph;
                // @ covers the 3×3 block around (x, z), but only the sampled cells within it show
                // it.
                if (Math.abs(bx - x) <= 1 && Math.abs(bz - z) <= 1) {
                    glyph = '@';
                } else {
                    Lake lake = engine.lakeAt(bx, bz);
                    ColumnPlan plan = engine.plan(bx, bz);
                    // A lake glyph wins over channel water, and channel water over corridor.
                    if (lake != null) {
                        glyph = 'L';
                    } else if (plan != null && plan != ColumnPlan.NONE && plan.inChannel()) {
                        int waterSurfaceY = plan.waterSurfaceY();
                        levels.merge(waterSurfaceY, 1, Integer::sum);
                        // Only the last digit of the surface prints, through floorMod: 64 gives 4
                        // and -3 gives 7.
                        glyph = (char) ('0' + Math.floorMod(waterSurfaceY, 10));
                    } else if (plan != null && plan != ColumnPlan.NONE && plan.inCorridor()) {
                        glyph = '#';
                    } else {
                        glyph = '.';
                    }
                }
                builder.append(glyph);
            }
            builder.append(String.format(Locale.ROOT, "%n"));
        }
        builder.append(String.format(Locale.ROOT, "  x from %d (left) to %d (right)%n", x - radius, x + radius));
        List<Integer> sortedLevels = new ArrayList<>(levels.keySet());
        Collections.sort(sortedLevels);
        builder.append("  channel water levels on the map: ");
        for (int waterLevel : sortedLevels) {
            builder.append(waterLevel).append('(').append(levels.get(waterLevel)).append("col) ");
        }
        builder.append(String.format(Locale.ROOT, "%n%n  segments within %d blocks (nearest first):%n", radius));
        // Local record pairing a segment's distance with its formatted line, for sorting.
        record Row(double distance, String text) {}
        List<Row> rows = new ArrayList<>();
        // networkFor, the call the plate builds run, is made for every plate within radius, so
        // this map reads networks whether or not they were cached.
        for (PlateKey key : engine.platesNear(x, z, radius)) {
            List<RiverSegment> segments = engine.networkFor(key).segments();
            int[] chains = NetworkTracer.chainIds(segments);
            for (int s = 0; s < segments.size(); s++) {
                RiverSegment segment = segments.get(s);
                // Distance is taken at the segment parameter clamped for the column centre (x +
                // 0.5, z + 0.5).
                double distance = segment.distanceAt(x + 0.5, z + 0.5, segment.clampParam(x + 0.5, z + 0.5));
                if (distance <= radius) {
                    rows.add(new Row(distance, String.format(Locale.ROOT,
                            "  d%5.1f | %s chain#%d seg %d | (%.0f,%.0f) y%.1f w%.1f -> (%.0f,%.0f) y%.1f w%.1f",
                            distance, key, chains[s], s,
                            segment.x1(), segment.z1(), segment.y1(), segment.w1(),
                            segment.x2(), segment.z2(), segment.y2(), segment.w2())));
                }
            }
        }
        rows.sort(Comparator.comparingDouble(Row::distance));
        // At most 80 segment lines; the rest are summarised as a count.
        int shown = Math.min(rows.size(), 80);
        for (int r = 0; r < shown; r++) {
            builder.append(rows.get(r).text()).append(String.format(Locale.ROOT, "%n"));
        }
        if (rows.size() > shown) {
            builder.append("  (+").append(rows.size() - shown).append(" more)")
                    .append(String.format(Locale.ROOT, "%n"));
        }
        Constants.LOG.info(builder.toString());
    }

    /**
     * Walk the chain of the stream nearest (x, z) from its head to its terminus, logging a row
     * every ~4 blocks, every junction, every rise in grade or surface, and how it ends.
     */
    public static void superTrace(RiverEngine engine, class_3218 level, int x, int z) {
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        RiverNetwork network = engine.networkAt(x, z);
        // The nearest segment within 64 blocks of the column centre picks the chain; no sample or
        // a negative segId ends with the not-found line.
        RiverSample sample = network.sample(x + 0.5, z + 0.5, 64.0);
        if (sample != null && sample.segId() >= 0) {
            List<RiverSegment> segments = network.segments();
            int[] chains = NetworkTracer.chainIds(segments);
            int chain = chains[sample.segId()];
            Map<Long, List<Integer>> endingAt = new HashMap<>();
            Map<Long, Integer> chainStarts = new HashMap<>();
            Map<Long, Integer> startingAt = new HashMap<>();
            // endingAt lists every segment ending at a point; startingAt and chainStarts keep one
            // segment per start point, the last index put there.
            for (int s = 0; s < segments.size(); s++) {
                RiverSegment segment = segments.get(s);
                endingAt.computeIfAbsent(pointKey(segment.x2(), segment.z2()), k -> new ArrayList<>()).add(s);
                startingAt.put(pointKey(segment.x1(), segment.z1()), s);
                if (chains[s] == chain) {
                    chainStarts.put(pointKey(segment.x1(), segment.z1()), s);
                }
            }
            // The chain's head: a segment of the chain not fed by another segment of the chain.
            int head = -1;
            // The first start point in map iteration order with no same-chain feeder wins; a chain
            // where every start is fed falls back to the sampled segment.
            for (Map.Entry<Long, Integer> entry : chainStarts.entrySet()) {
                List<Integer> feeders = endingAt.get(entry.getKey());
                boolean fedBySameChain = false;
                if (feeders != null) {
                    for (int feeder : feeders) {
                        if (chains[feeder] == chain) {
                            fedBySameChain = true;
                            break;
                        }
                    }
                }
                if (!fedBySameChain) {
                    head = entry.getValue();
                    break;
                }
            }
            if (head < 0) {
                head = sample.segId();
            }
            StringBuilder builder = new StringBuilder();
            StringBuilder junctions = new StringBuilder();
            builder.append(String.format(Locale.ROOT, "%n=== STREAM SUPER TRACE @ (%d,%d): chain #%d, plate %s ===%n",
                    x, z, chain, network.key()));
            builder.append("  cols: pos | preGround | rawGrade | surface(plan) | placedWater | placedWall | lake | halfW | flags\n");
            int rows = 0;
            double walked = 0.0;
            int lastSurface = Integer.MIN_VALUE;
            double lastRaw = Double.NaN;
            int rises = 0;
            int currentChain = chain;
            RiverSegment last = null;
            Set<Integer> visited = new HashSet<>();
            int guard = 0;
            Integer next;
            // visited and the 100000 guard stop the walk on a loop; the next segment is the one
            // starting at this one's end, and the walk ends when there is none or it points back
            // to itself.
            for (int s = head; guard < 100000 && s >= 0 && visited.add(s);
                    s = next != null && next != s ? next : -1, guard++) {
                RiverSegment segment = segments.get(s);
                walked += Math.hypot(segment.x2() - segment.x1(), segment.z2() - segment.z1());
                // Inflows are segments of other chains that end at this segment's start.
                List<Integer> inflows = endingAt.get(pointKey(segment.x1(), segment.z1()));
                if (inflows != null) {
                    for (int inflow : inflows) {
                        if (chains[inflow] != chains[s]) {
                            RiverSegment inflowSegment = segments.get(inflow);
                            int joinSurface = channelSurfaceY(engine, segment.y1(), segment.w1());
                            int inflowSurface = channelSurfaceY(engine, inflowSegment.y2(), inflowSegment.w2());
                            int downSurface = channelSurfaceY(engine, segment.y2(), segment.w2());
                            StringBuilder upstream = new StringBuilder();
                            int up = inflow;
                            double upLength = 0.0;
                            // Walks up the inflow's own chain until 16 blocks are covered or no
                            // same-chain feeder is found, prepending every eighth segment's
                            // surface so the text reads upstream to downstream.
                            for (int n = 0; n < 400 && upLength < 16.0; n++) {
                                RiverSegment upSegment = segments.get(up);
                                upLength += Math.hypot(upSegment.x2() - upSegment.x1(), upSegment.z2() - upSegment.z1());
                                if (n % 8 == 0) {
                                    upstream.insert(0, channelSurfaceY(engine, upSegment.y1(), upSegment.w1()) + " > ");
                                }
                                List<Integer> feeders = endingAt.get(pointKey(upSegment.x1(), upSegment.z1()));
                                int previous = -1;
                                if (feeders != null) {
                                    for (int feeder : feeders) {
                                        if (chains[feeder] == chains[inflow]) {
                                            previous = feeder;
                                            break;
                                        }
                                    }
                                }
                                if (previous < 0) {
                                    break;
                                }
                                up = previous;
                            }
                            // RISE is flagged when the surface just below the junction sits above
                            // the lower of the inflow and join surfaces.
                            junctions.append(String.format(Locale.ROOT,
                                    "%n  JUNCTION at (%d,%d): inflow chain #%d [%s%d] (grade %.2f w %.1f) joins chain #%d at %d (grade %.2f w %.1f) -> downstream %d%s",
                                    (int) segment.x1(), (int) segment.z1(),
                                    chains[inflow], upstream, inflowSurface,
                                    inflowSegment.y2(), inflowSegment.w2(),
                                    chains[s], joinSurface, segment.y1(),
                                    segment.w1(), downSurface,
                                    downSurface > Math.min(inflowSurface, joinSurface)
                                            ? "  << RISE (downstream above an inflow!)" : ""));
                        }
                    }
                }
                // walked already includes this segment, so a row is written whenever the total
                // passes the next multiple of 4; one long segment yields just one row.
                if (walked >= rows * 4.0) {
                    int bx = (int) Math.floor(segment.x1());
                    int bz = (int) Math.floor(segment.z1());
                    int ground = generator.method_16397(bx, bz, class_2902.class_2903.field_13195, level, noise) - 1;
                    ColumnPlan plan = engine.plan(bx, bz);
                    int surf = plan.inCorridor() ? plan.waterSurfaceY() : channelSurfaceY(engine, segment.y1(), segment.w1());
                    String waterText = "-";
                    String wallText = "-";
                    // Placed blocks are read only when level.method_8393 accepts the chunk;
                    // otherwise water and wall print '-'.
                    if (level.method_8393(bx >> 4, bz >> 4)) {
                        int wall = level.method_8624(class_2902.class_2903.field_13200, bx, bz) - 1;
                        wallText = String.valueOf(wall);
                        int waterTop = -9999;
                        // Scans from 4 above the higher of wall and surface down to 12 below the
                        // surface, stopping at the first block whose fluid state fails
                        // method_15769.
                        for (int y = Math.max(wall, surf) + 4; y >= surf - 12; y--) {
                            if (!level.method_8320(new class_2338(bx, y, bz)).method_26227().method_15769()) {
                                waterTop = y;
                                break;
                            }
                        }
                        waterText = waterTop == -9999 ? "-" : String.valueOf(waterTop);
                    }
                    Lake lake = engine.lakeAt(bx, bz);
                    int nearbyLakeLevel = RiverCarverFeature.nearbyLakeLevel(engine, bx, bz, level.method_31607(),
                            level.method_31600() + 1);
                    // A rise is a raw grade more than 0.01 above the last row's, or a surface
                    // above the last row's; a row counts once even if both hold.
                    boolean rawRise = !Double.isNaN(lastRaw) && segment.y1() > lastRaw + 0.01;
                    boolean surfRise = lastSurface != Integer.MIN_VALUE && surf > lastSurface;
                    if (rawRise || surfRise) {
                        rises++;
                    }
                    builder.append(String.format(Locale.ROOT,
                            "  (%6d,%6d) | g %3d | raw %7.2f | surf %3d | water %4s | wall %4s | %s%s | w %4.1f |%s%s%s%n",
                            bx, bz, ground, segment.y1(), surf, waterText, wallText,
                            lake != null ? "L" + lake.level() : "  - ",
                            lake == null && nearbyLakeLevel != Integer.MIN_VALUE ? "~L" + nearbyLakeLevel : "",
                            segment.w1(), plan.terminal() ? " TERM" : "", plan.source() ? " SRC" : "",
                            !rawRise && !surfRise ? ""
                                    : "  << RISE " + (rawRise ? "raw " + lastRaw + "->" + segment.y1() : "")
                                    + (surfRise ? "surf " + lastSurface + "->" + surf : "")));
                    lastSurface = surf;
                    lastRaw = segment.y1();
                    rows++;
                }
                last = segment;
                next = startingAt.get(pointKey(segment.x2(), segment.z2()));
                // A chain change is only noted; the walk carries on into the next chain.
                if (next != null && next != s && chains[next] != currentChain) {
                    builder.append(String.format(Locale.ROOT, "  -- continues as chain #%d --%n", chains[next]));
                    currentChain = chains[next];
                }
            }
            if (last != null) {
                int ex = (int) Math.floor(last.x2());
                int ez = (int) Math.floor(last.z2());
                Lake lake = engine.lakeAt(ex, ez);
                int endSurface = channelSurfaceY(engine, last.y2(), last.w2());
                String ending;
                // Endings in order: inside a lake (flagged when our surface is below its level),
                // at or below sea level, in other water above sea level, or dry.
                if (lake != null) {
                    ending = "ends IN lake (level " + lake.level() + "): our surface " + endSurface
                            + (endSurface >= lake.level()
                            ? " -> FLUSH/above (ok)" : " -> BELOW LAKE by " + (lake.level() - endSurface) + " << PROBLEM");
                } else if (last.y2() <= engine.config().seaLevel()) {
                    ending = "ends at the SEA (grade " + String.format(Locale.ROOT, "%.1f", last.y2()) + ")";
                } else {
                    int floorY = generator.method_16397(ex, ez, class_2902.class_2903.field_13195, level, noise) - 1;
                    int surfaceY = generator.method_16397(ex, ez, class_2902.class_2903.field_13194, level, noise) - 1;
                    ending = surfaceY > floorY
                            ? "ends IN water at " + surfaceY + " over floor " + floorY + " (grade "
                            + String.format(Locale.ROOT, "%.1f", last.y2())
                            + " -- a river or other body above sea level)"
                            : "DRY end at grade " + String.format(Locale.ROOT, "%.1f", last.y2())
                            + " over ground " + floorY + " -- ends on land, no outlet";
                }
                builder.append(String.format(Locale.ROOT, "  END at (%d,%d): %s%n", ex, ez, ending));
            }
            builder.append(String.format(Locale.ROOT,
                    "  walked ~%.0f blocks to the terminus; %d downstream RISE row(s)%s; junctions:%s%n",
                    walked, rises, rises > 0 ? " << NOT MONOTONE" : " (monotone)",
                    junctions.length() == 0 ? " none" : junctions.toString()));
            builder.append("  (per-pass modifier history: rebuild fresh with -Dstreamsreflowing.segdump=x,z,r -- a store-loaded network no longer carries it)");
            Constants.LOG.info(builder.toString());
            return;
        }
        Constants.LOG.info("=== STREAM SUPER TRACE: no stream within 64 blocks of ({},{}) in this plate ===", x, z);
    }

    /** Water surface for a segment point of the given grade and half-width. */
    private static int channelSurfaceY(RiverEngine engine, double grade, double width) {
        // insetScale runs from 0.5 at width 0 to 1.0 at width 3 and above; grade 70.6, width 1.5
        // and ditchInset 2 give 70 - round(1.5) = 68, never below seaLevel - 1.
        double insetScale = 0.5 + 0.5 * Math.min(1.0, width / 3.0);
        return Math.max(engine.config().seaLevel() - 1,
                (int) Math.floor(grade) - (int) Math.round(engine.config().ditchInset() * insetScale));
    }

    /** Key of a point on a 1/16-block lattice. */
    private static long pointKey(double x, double z) {
        // & binds tighter than | and shifts tighter than &, so this is ((round(x × 16) & M) << 32)
        // | (round(z × 16) & M); x = 3.5 becomes 56, and points closer than 1/32 round together.
        return (Math.round(x * 16.0) & 0xFFFFFFFFL) << 32 | Math.round(z * 16.0) & 0xFFFFFFFFL;
    }

    /** Whether following the flow from (x, z) in 2-block steps reaches water at or below {@code level}. */
    private static boolean reachesLevelDownstream(RiverEngine engine, int x, int z, int level, int reach) {
        double px = x + 0.5;
        double pz = z + 0.5;
        // reach / 2 steps of 2 blocks cover about reach blocks; the first step tests the start
        // column itself.
        for (int step = 0; step < reach / 2; step++) {
            ColumnPlan plan = engine.plan((int) Math.floor(px), (int) Math.floor(pz));
            if (!plan.inCorridor()) {
                return false;
            }
            if (plan.waterSurfaceY() <= level) {
                return true;
            }
            double len = Math.hypot(plan.flowDirX(), plan.flowDirZ());
            if (len < 1e-06) {
                return false;
            }
            px += plan.flowDirX() / len * 2.0;
            pz += plan.flowDirZ() / len * 2.0;
        }
        return false;
    }

    /**
     * Walk every segment of the plate at (x, z) within {@code radius}, generating the chunks it
     * crosses, and check that each channel cross-section holds water and that consecutive wet
     * sections connect through water.
     */
    public static void laneScan(RiverEngine engine, class_3218 level, int x, int z, int radius) {
        if (radius <= 0) {
            return;
        }
        PlateKey home = engine.plateAt(x, z);
        // Segments are walked in list order; one continues the previous only if it starts exactly
        // where that one ended and does not turn back, a negative dot product of their directions.
        List<RiverSegment> segments = engine.networkFor(home).segments();
        int seaLevel = engine.config().seaLevel();
        int margin = 32;
        int sections = 0;
        int dammed = 0;
        int waterfallLips = 0;
        int outletDrops = 0;
        int cornersRounded = 0;
        int breaks = 0;
        int dryRun = 0;
        StringBuilder dryTrail = new StringBuilder();
        int prevWetTop = Integer.MIN_VALUE;
        int sill = Integer.MAX_VALUE;
        int generatedChunks = 0;
        StringBuilder failures = new StringBuilder();
        int failuresListed = 0;
        int bars = 0;
        Map<String, Integer> barsByBiome = new HashMap<>();
        double steepest = 0.0;
        class_2338.class_2339 cursor = new class_2338.class_2339();
        long[] prevWet = new long[0];
        int prevWetCount = 0;
        String prevSection = "";
        boolean continuing = false;
        Map<Long, Integer> waterTops = new HashMap<>();
        Set<Long> seenChunks = new HashSet<>();
        for (int si = 0; si < segments.size(); si++) {
            RiverSegment segment = segments.get(si);
            if (si > 0) {
                RiverSegment previous = segments.get(si - 1);
                double pdx = previous.x2() - previous.x1();
                double pdz = previous.z2() - previous.z1();
                boolean reversed = pdx * (segment.x2() - segment.x1()) + pdz * (segment.z2() - segment.z1()) < 0.0;
                // A new run moves any pending dry run into outletDrops and forgets the sill and
                // the last wet top.
                if (previous.x2() != segment.x1() || previous.z2() != segment.z1() || reversed) {
                    continuing = false;
                    outletDrops += dryRun;
                    dryRun = 0;
                    sill = Integer.MAX_VALUE;
                    dryTrail.setLength(0);
                    prevWetTop = Integer.MIN_VALUE;
                }
            }
            double sdx = segment.x2() - segment.x1();
            double sdz = segment.z2() - segment.z1();
            double len = Math.hypot(sdx, sdz);
            // Zero-length segments are skipped without touching continuity.
            if (!(len < 1e-06)) {
                double nx = -sdz / len;
                double nz = sdx / len;
                // One sample per block of length, with t from 0 to just below 1; the end point is
                // left to the next segment's start.
                int steps = Math.max(1, (int) Math.ceil(len));
                for (int step = 0; step < steps; step++) {
                    double t = (double) step / steps;
                    double px = segment.x1() + sdx * t;
                    double pz = segment.z1() + sdz * t;
                    int bx = (int) Math.floor(px);
                    int bz = (int) Math.floor(pz);
                    // Same 32-block seam margin as monoAudit; a sample outside the radius or near
                    // a seam breaks continuity.
                    if (Math.abs(bx - x) <= radius && Math.abs(bz - z) <= radius && engine.plateAt(bx, bz).equals(home)
                            && engine.plateAt(bx - margin, bz).equals(home) && engine.plateAt(bx + margin, bz).equals(home)
                            && engine.plateAt(bx, bz - margin).equals(home) && engine.plateAt(bx, bz + margin).equals(home)) {
                        ColumnPlan plan = engine.plan(bx, bz);
                        // Only channel columns in the corridor, outside lakes, with a planned
                        // surface at or above sea level are checked.
                        if (plan.inCorridor() && plan.inChannel() && engine.lakeAt(bx, bz) == null
                                && plan.waterSurfaceY() > seaLevel - 1) {
                            double width = segment.widthAt(t);
                            // half = max(1, ceil(width)), so width 2.3 samples 7 columns across,
                            // offsets -3 to 3 along the normal.
                            int half = Math.max(1, (int) Math.ceil(width));
                            long[] wet = new long[2 * half + 1];
                            int wetCount = 0;
                            int channelColumns = 0;
                            int wetTop = Integer.MIN_VALUE;
                            int sectionSill = Integer.MAX_VALUE;
                            StringBuilder section = new StringBuilder(String.format(Locale.ROOT,
                                    "centre(%d,%d) dir(%.2f,%.2f) w=%.2f ws=%d:", bx, bz, sdx / len, sdz / len,
                                    width, plan.waterSurfaceY()));
                            for (int off = -half; off <= half; off++) {
                                int ox = (int) Math.floor(px + nx * off);
                                int oz = (int) Math.floor(pz + nz * off);
                                ColumnPlan across = engine.plan(ox, oz);
                                if (across.inCorridor() && across.inChannel()) {
                                    // A chunk counts as generated for the read when method_12123
                                    // is false the first time it is met; method_8497 is then
                                    // called for every channel column's chunk.
                                    if (seenChunks.add((long) (ox >> 4) << 32 ^ oz >> 4 & 0xFFFFFFFFL)
                                            && !level.method_14178().method_12123(ox >> 4, oz >> 4)) {
                                        generatedChunks++;
                                    }
                                    level.method_8497(ox >> 4, oz >> 4);
                                    channelColumns++;
                                    long columnKey = (long) ox << 32 ^ oz & 0xFFFFFFFFL;
                                    // waterTops caches each column's result, dry ones as
                                    // MIN_VALUE, so overlapping sections and the flood fills reuse
                                    // it.
                                    Integer cached = waterTops.get(columnKey);
                                    int top = cached != null ? cached
                                            : waterTopNear(level, cursor, ox, oz, across.waterSurfaceY());
                                    waterTops.put(columnKey, top);
                                    if (top != Integer.MIN_VALUE) {
                                        wet[wetCount++] = columnKey;
                                        wetTop = Math.max(wetTop, top);
                                        section.append(String.format(Locale.ROOT, " (%d,%d)~%d", ox, oz, top));
                                    } else {
                                        // The section's sill is the lowest solid top found under
                                        // its dry columns.
                                        sectionSill = Math.min(sectionSill,
                                                solidTopNear(level, cursor, ox, oz, across.waterSurfaceY()));
                                        cursor.method_10103(ox, across.waterSurfaceY(), oz);
                                        section.append(String.format(Locale.ROOT, " (%d,%d)%s@%d lat=%.2f",
                                                ox, oz,
                                                level.method_8320(cursor).method_26204().toString()
                                                        .replace("Block{minecraft:", "{"),
                                                across.waterSurfaceY(), across.lateral()));
                                        // A dry column whose block at the planned surface fails
                                        // method_26215 counts as a bar, tallied by biome key name
                                        // ('?' when absent) and feeding the steepest slope.
                                        if (!level.method_8320(cursor).method_26215()) {
                                            bars++;
                                            barsByBiome.merge(level.method_23753(cursor).method_40230()
                                                    .map(biomeKey -> biomeKey.method_29177().toString()).orElse("?"), 1,
                                                    Integer::sum);
                                            steepest = Math.max(steepest, across.slope());
                                        }
                                    }
                                }
                            }
                            if (channelColumns == 0) {
                                continuing = false;
                            } else {
                                sections++;
                                if (wetCount == 0) {
                                    dryRun++;
                                    sill = Math.min(sill, sectionSill);
                                    dryTrail.append(" DRY(").append(bx).append(',').append(bz).append(')');
                                    Lake lake = engine.lakeAt(bx, bz);
                                    ColumnPlan alt = engine.altPlan(bx, bz);
                                    Constants.LOG.info("[SR-LANESCAN] dry section: {} | sill {} previous wet top {} | lake={} distToJunction={} flatRun={} altChannel={}",
                                            section, sectionSill, prevWetTop,
                                            lake == null ? "none" : lake.level(),
                                            plan.distToJunction() == Double.MAX_VALUE ? "far"
                                                    : String.format(Locale.ROOT, "%.1f", plan.distToJunction()),
                                            String.format(Locale.ROOT, "%.0f", plan.flatRun()),
                                            alt != null && alt.inChannel());
                                    continuing = false;
                                } else {
                                    if (dryRun > 0) {
                                        // After a dry run: a sill at or above the last wet top
                                        // means water may have gone round, so a flood fill with
                                        // reach ceil(width) × 2 + dryRun decides corner versus
                                        // dam; a lower sill, or no earlier wet section, counts the
                                        // run as waterfall lips.
                                        if (prevWetTop != Integer.MIN_VALUE && sill >= prevWetTop) {
                                            if (lanesConnected(engine, level, cursor, waterTops, prevWet, prevWetCount,
                                                    wet, wetCount, (int) Math.ceil(width) * 2 + dryRun)) {
                                                cornersRounded += dryRun;
                                            } else {
                                                dammed += dryRun;
                                                if (failuresListed < 24) {
                                                    failures.append(dryTrail);
                                                    failuresListed++;
                                                }
                                            }
                                        } else {
                                            waterfallLips += dryRun;
                                        }
                                        dryRun = 0;
                                        sill = Integer.MAX_VALUE;
                                        dryTrail.setLength(0);
                                    }
                                    // A dry section clears continuing, so this runs only for
                                    // directly adjacent wet sections; failing to connect within
                                    // ceil(width) is a waterfall lip when the tops differ and a
                                    // break when they match.
                                    if (continuing && !lanesConnected(engine, level, cursor, waterTops, prevWet,
                                            prevWetCount, wet, wetCount, (int) Math.ceil(width))) {
                                        if (prevWetTop != wetTop) {
                                            waterfallLips++;
                                        } else {
                                            breaks++;
                                            if (failuresListed < 24) {
                                                failures.append(" BREAK(").append(bx).append(',').append(bz)
                                                        .append(')');
                                                failuresListed++;
                                            }
                                            Lake lake = engine.lakeAt(bx, bz);
                                            ColumnPlan alt = engine.altPlan(bx, bz);
                                            Constants.LOG.info("[SR-LANESCAN] break: {} | lake={} distToJunction={} altChannel={} | previous section: {}",
                                                    section,
                                                    lake == null ? "none" : lake.level(),
                                                    plan.distToJunction() == Double.MAX_VALUE ? "far"
                                                            : String.format(Locale.ROOT, "%.1f", plan.distToJunction()),
                                                    alt != null && alt.inChannel(), prevSection);
                                        }
                                    }
                                    // This section becomes the reference for the next one.
                                    prevWetTop = wetTop;
                                    prevWet = wet;
                                    prevWetCount = wetCount;
                                    prevSection = section.toString();
                                    continuing = true;
                                }
                            }
                        } else {
                            continuing = false;
                        }
                    } else {
                        continuing = false;
                    }
                }
            }
        }
        // A dry run still open at the end is counted with the outlet drops.
        Constants.LOG.info("[SR-LANESCAN] plate {} (within {} of {},{}): {} channel sections, {} DRY (dammed), {} broken lane transitions; {} waterfall lips + {} outlet drops (dry by design), {} corner sections the water went round ({} chunks generated for the read)",
                home, radius, x, z, sections, dammed, breaks, waterfallLips, outletDrops + dryRun,
                cornersRounded, generatedChunks);
        if (dammed == 0 && breaks == 0) {
            Constants.LOG.info("[SR-LANESCAN] CLEAN: every carved reach carries an unbroken wet lane.");
        } else {
            Constants.LOG.info("[SR-LANESCAN] FAIL:{}", failures);
        }
        StringBuilder byBiome = new StringBuilder();
        // Biomes are sorted by bar count, highest first, and the top 12 printed.
        barsByBiome.entrySet().stream()
                .sorted((a, b) -> b.getValue() - a.getValue()).limit(12L)
                .forEach(entry -> byBiome.append(' ').append(entry.getKey()).append('=')
                        .append(entry.getValue()));
        Constants.LOG.info("[SR-LANESCAN] bars: {} raised in-channel columns, steepest reach {}; by biome:{}",
                bars, String.format(Locale.ROOT, "%.3f", steepest), byBiome);
    }

    /**
     * Whether a flood fill through wet in-channel columns (generated chunks only) leads from
     * any of the {@code from} columns to any of the {@code to} columns within a budget.
     */
    private static boolean lanesConnected(RiverEngine engine, class_3218 level, class_2338.class_2339 cursor,
            Map<Long, Integer> waterTops, long[] from, int fromCount, long[] to, int toCount, int reach) {
        Set<Long> targets = new HashSet<>();
        for (int i = 0; i < toCount; i++) {
            targets.add(to[i]);
        }
        Set<Long> visited = new HashSet<>();
        ArrayDeque<Long> queue = new ArrayDeque<>();
        // A from column that is also a target connects at once.
        for (int i = 0; i < fromCount; i++) {
            if (targets.contains(from[i])) {
                return true;
            }
            if (visited.add(from[i])) {
                queue.add(from[i]);
            }
        }
        // The budget counts polled columns, at least 64: reach 5 allows 16 × 25 = 400.
        int budget = Math.max(64, 16 * reach * reach);
        while (!queue.isEmpty() && budget-- > 0) {
            long column = queue.poll();
            int cx = (int) (column >> 32);
            // The int cast keeps the low 32 bits, recovering z with its sign, while >> 32 recovers
            // x.
            int cz = (int) column;
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    if (dx != 0 || dz != 0) {
                        int nx = cx + dx;
                        int nz = cz + dz;
                        long key = (long) nx << 32 ^ nz & 0xFFFFFFFFL;
                        if (visited.add(key)) {
                            Integer top = waterTops.get(key);
                            if (top == null) {
                                ColumnPlan plan = engine.plan(nx, nz);
                                // New neighbours are read only in chunks for which method_12123 is
                                // true and otherwise count as dry; each result goes into the
                                // shared waterTops map.
                                top = plan.inCorridor() && plan.inChannel()
                                        && level.method_14178().method_12123(nx >> 4, nz >> 4)
                                        ? waterTopNear(level, cursor, nx, nz, plan.waterSurfaceY()) : Integer.MIN_VALUE;
                                waterTops.put(key, top);
                            }
                            if (top != Integer.MIN_VALUE) {
                                if (targets.contains(key)) {
                                    return true;
                                }
                                queue.add(key);
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /** Highest solid, fluid-free block from {@code y + 2} down to {@code y - 8}, or MIN_VALUE. */
    private static int solidTopNear(class_3218 level, class_2338.class_2339 cursor, int x, int z, int y) {
        // Eleven blocks from y + 2 down to y - 8; the shared cursor is left at the last block
        // read.
        for (int by = y + 2; by >= y - 8; by--) {
            cursor.method_10103(x, by, z);
            class_2680 state = level.method_8320(cursor);
            if (!state.method_26215() && state.method_26227().method_15769()) {
                return by;
            }
        }
        return Integer.MIN_VALUE;
    }

    /** Highest water block from {@code y + 2} down to {@code y - 8}, or MIN_VALUE. */
    private static int waterTopNear(class_3218 level, class_2338.class_2339 cursor, int x, int z, int y) {
        // The same eleven-block window as solidTopNear, stopping at the first block whose fluid
        // passes method_15767 with field_15517.
        for (int by = y + 2; by >= y - 8; by--) {
            cursor.method_10103(x, by, z);
            if (level.method_8320(cursor).method_26227().method_15767(class_3486.field_15517)) {
                return by;
            }
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Count planned water columns that poke above a surrounding flat water body and above the
     * natural ground, separating cascades and buried columns.
     */
    public static void spoutScan(RiverEngine engine, class_3218 level, int x, int z, int radius) {
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        // The 768 radius autoTrace passes gives 1537 × 1537, about 2.36 million cells per array.
        int size = radius * 2 + 1;
        int[] surface = new int[size * size];
        boolean[] hasWater = new boolean[size * size];
        PlateKey home = engine.plateAt(x, z);
        int margin = 32;
        for (int dz = -radius; dz <= radius; dz++) {
            for (int dx = -radius; dx <= radius; dx++) {
                int bx = x + dx;
                int bz = z + dz;
                // Stricter than monoAudit: the four diagonal points 32 blocks out must share the
                // home plate too.
                if (engine.plateAt(bx, bz).equals(home) && engine.plateAt(bx - margin, bz).equals(home)
                        && engine.plateAt(bx + margin, bz).equals(home) && engine.plateAt(bx, bz - margin).equals(home)
                        && engine.plateAt(bx, bz + margin).equals(home) && engine.plateAt(bx - margin, bz - margin).equals(home)
                        && engine.plateAt(bx + margin, bz + margin).equals(home) && engine.plateAt(bx - margin, bz + margin).equals(home)
                        && engine.plateAt(bx + margin, bz - margin).equals(home)) {
                    int idx = (dz + radius) * size + (dx + radius);
                    int water = Integer.MIN_VALUE;
                    ColumnPlan plan = engine.plan(bx, bz);
                    if (plan.inCorridor()) {
                        water = plan.waterSurfaceY();
                    }
                    int lakeSurface = engine.lakeSurfaceAt(bx, bz);
                    if (lakeSurface != Integer.MIN_VALUE && lakeSurface > water) {
                        water = lakeSurface;
                    }
                    if (water != Integer.MIN_VALUE) {
                        hasWater[idx] = true;
                        surface[idx] = water;
                    }
                }
            }
        }
        // Window half-size, the smallest rise reported, and how close to the lowest neighbour
        // counts as flat.
        int reach = 6;
        int minRise = 1;
        int flatBand = 4;
        int spouts = 0;
        int cascades = 0;
        int buried = 0;
        int worstRise = 0;
        int worstX = 0;
        int worstZ = 0;
        int[] histogram = new int[48];
        StringBuilder columns = new StringBuilder();
        int listed = 0;
        for (int row = 0; row < size; row++) {
            for (int col = 0; col < size; col++) {
                int idx = row * size + col;
                if (hasWater[idx]) {
                    int water = surface[idx];
                    int lowest = Integer.MAX_VALUE;
                    int atOrAbove = 0;
                    int neighbours = 0;
                    // A 13×13 window minus the centre, up to 168 neighbours.
                    for (int dr = -reach; dr <= reach; dr++) {
                        for (int dc = -reach; dc <= reach; dc++) {
                            if (dr != 0 || dc != 0) {
                                int r = row + dr;
                                int c = col + dc;
                                if (r >= 0 && c >= 0 && r < size && c < size) {
                                    int nIdx = r * size + c;
                                    if (hasWater[nIdx]) {
                                        neighbours++;
                                        int nWater = surface[nIdx];
                                        if (nWater < lowest) {
                                            lowest = nWater;
                                        }
                                        if (nWater >= water) {
                                            atOrAbove++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A candidate needs at least 8 water neighbours, at most a tenth of them
                    // (rounded down) at or above it, and a rise of 1 or more over the lowest; 100
                    // neighbours allow at most 10 at or above.
                    if (neighbours >= 8 && atOrAbove <= neighbours / 10 && water - lowest >= minRise) {
                        int flat = 0;
                        // This second pass includes the centre cell and counts water within 4 of
                        // the lowest.
                        for (int dr = -reach; dr <= reach; dr++) {
                            for (int dc = -reach; dc <= reach; dc++) {
                                int r = row + dr;
                                int c = col + dc;
                                if (r >= 0 && c >= 0 && r < size && c < size) {
                                    int nIdx = r * size + c;
                                    if (hasWater[nIdx] && surface[nIdx] <= lowest + flatBand) {
                                        flat++;
                                    }
                                }
                            }
                        }
                        // Under 60% flat means a sloping neighbourhood, counted as a cascade: with
                        // 100 neighbours 59 flat cells is a cascade and 60 is not; a surface at or
                        // below the column's ground counts as buried.
                        if (flat * 10 < neighbours * 6) {
                            cascades++;
                        } else if (water <= generator.method_16397(x + (col - radius), z + (row - radius),
                                class_2902.class_2903.field_13195, level, noise) - 1) {
                            buried++;
                        } else {
                            spouts++;
                            int rise = water - lowest;
                            // Rises of 47 or more share the last bucket.
                            histogram[Math.min(histogram.length - 1, rise)]++;
                            if (rise > worstRise) {
                                worstRise = rise;
                                worstX = x + (col - radius);
                                worstZ = z + (row - radius);
                            }
                            if (listed < 24) {
                                columns.append(" (").append(x + (col - radius)).append(',').append(z + (row - radius))
                                        .append(")+").append(rise).append("@y").append(water);
                                listed++;
                            }
                        }
                    }
                }
            }
        }
        Constants.LOG.info("[SR-SPOUTSCAN] plate {} (whole-plate sweep from {},{}): {} REAL perched-spout columns (water poking >= {} above a surrounding flat water body AND above natural ground) -- ignored {} cascades + {} buried (planned surface below ground)",
                home, x, z, spouts, minRise, cascades, buried);
        if (spouts == 0) {
            Constants.LOG.info("[SR-SPOUTSCAN] CLEAN: no water poking above a surrounding water body in the region.");
            return;
        }
        Constants.LOG.info("[SR-SPOUTSCAN] worst: +{} at ({},{})", worstRise, worstX, worstZ);
        StringBuilder histogramText = new StringBuilder("[SR-SPOUTSCAN] histogram (height:columns):");
        for (int rise = minRise; rise < histogram.length; rise++) {
            if (histogram[rise] > 0) {
                histogramText.append(" +").append(rise).append(":").append(histogram[rise]);
            }
        }
        Constants.LOG.info(histogramText.toString());
        Constants.LOG.info("[SR-SPOUTSCAN] columns:{}", columns.toString());
    }

    /** Trace the stream nearest (x, z): live braid and flow state, the plan, and the channel up and down. */
    public static void traceColumn(RiverEngine engine, class_3218 level, int x, int z) {
        int tx = x;
        int tz = z;
        ColumnPlan plan = engine.plan(x, z);
        // Outside any corridor, the corridor column with the smallest plan distance in the 21×21
        // block around (x, z) is traced instead.
        if (!plan.inCorridor()) {
            double best = Double.MAX_VALUE;
            for (int dz = -10; dz <= 10; dz++) {
                for (int dx = -10; dx <= 10; dx++) {
                    ColumnPlan candidate = engine.plan(x + dx, z + dz);
                    if (candidate.inCorridor() && candidate.distance() < best) {
                        best = candidate.distance();
                        plan = candidate;
                        tx = x + dx;
                        tz = z + dz;
                    }
                }
            }
        }
        if (!plan.inCorridor()) {
            Constants.LOG.info("=== STREAM TRACE: no stream corridor within 10 blocks of ({},{}) ==={}{}",
                    x, z, System.lineSeparator(), flowLiveSummary(level, x, z));
            return;
        }
        int seaLevel = engine.config().seaLevel();
        int water = plan.waterSurfaceY();
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        int ground = generator.method_16397(tx, tz, class_2902.class_2903.field_13195, level, noise) - 1;
        StringBuilder builder = new StringBuilder();
        builder.append(String.format("%n=== STREAM TRACE (%d,%d) ===%n", tx, tz));
        // The bank environment is read at the planned surface, or at sea level when that is
        // higher.
        RiverCarverFeature.BankEnv env = RiverCarverFeature.bankEnvAt(level, tx, tz,
                Math.max(plan.waterSurfaceY(), seaLevel), new HashMap<>(), engine.config());
        double braidOverlap = RiverCarverFeature.braidOverlap(engine, tx, tz);
        double cohesion = RiverCarverFeature.effectiveCohesion(level, env, tx, ground, tz);
        double bend = RiverCarverFeature.bend(engine, plan, tx, tz);
        int bedDepth = ChannelBed.bedDepth(plan, engine.config(), cohesion, env.wetness(), env.cold(),
                level.method_8412(), tx, tz, plan.waterSurfaceY(), ground, braidOverlap, bend);
        builder.append("BRAID-LIVE ")
                .append(ChannelBed.braidDiag(plan, engine.config(), cohesion, env.wetness(), env.cold(),
                        plan.waterSurfaceY(), ground, braidOverlap, bend)).append(" => bedDepth=").append(bedDepth)
                .append(System.lineSeparator());
        builder.append(flowLiveSummary(level, tx, tz));
        builder.append(String.format("plan: rawGradeY=%.2f  waterSurfaceY=%d  ground=%d  perch(water-ground)=%+d%n",
                plan.gradeY(), water, ground, water - ground));
        builder.append(String.format("  sea floor (seaLevel-1) = %d  ->  %s%n", seaLevel - 1,
                water <= seaLevel - 1
                        ? "water is AT/below the sea floor -- the floor MAY be lifting it (check ground vs grade below)"
                        : "water is ABOVE the sea floor -- floor is NOT the cause; the grade itself sits high here"));
        builder.append(String.format("  distance=%.1f halfWidth=%.1f source=%b terminal=%b inChannel=%b%n",
                plan.distance(), plan.width(), plan.source(), plan.terminal(), plan.inChannel()));
        int bedY = plan.bedY();
        int mouthReach = 24;
        double distToOutlet = plan.distToOutlet();
        boolean submerged = ground < water;
        String notchBed = "-";
        if (ground > bedY) {
            // Smoothstep on distance to the outlet: ground 60, bedY 52 and distToOutlet 12 give t
            // = 0.5, weight 0.5 and notchBed 56; with no outlet t is 1 and notchBed is bedY.
            double t = distToOutlet >= Double.MAX_VALUE / 2 ? 1.0 : Math.min(1.0, distToOutlet / mouthReach);
            notchBed = String.valueOf((int) Math.round(ground + (bedY - ground) * (t * t * (3.0 - 2.0 * t))));
        }
        builder.append(String.format("  MOUTH NOTCH(offshore): deepBed=%d ambientFloor=%d distToOutlet=%s  submergedHere=%b  notchBed=%s%n",
                bedY, ground,
                distToOutlet >= Double.MAX_VALUE / 2 ? "none" : String.format("%.1f", distToOutlet),
                submerged, notchBed));
        builder.append("longitudinal (follow the channel; ground is the floor beneath the centreline):\n");
        // Reversed so the printout runs from farthest upstream through HERE to downstream.
        List<String> upstream = traceLongitudinal(engine, level, tx, tz, -1);
        Collections.reverse(upstream);
        for (String line : upstream) {
            builder.append(line).append('\n');
        }
        builder.append(String.format("   >> HERE (%d,%d): rawGrade=%.2f water=%d ground=%d perch=%+d%n",
                tx, tz, plan.gradeY(), water, ground, water - ground));
        for (String line : traceLongitudinal(engine, level, tx, tz, 1)) {
            builder.append(line).append('\n');
        }
        Constants.LOG.info(builder.toString());
    }

    /** Up to 30 two-block steps along the flow ({@code direction} 1) or against it (-1). */
    private static List<String> traceLongitudinal(RiverEngine engine, class_3218 level, int x, int z, int direction) {
        List<String> lines = new ArrayList<>();
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        double px = x + 0.5;
        double pz = z + 0.5;
        for (int step = 1; step <= 30; step++) {
            // The direction is read at the current point before each 2-block move; the walk ends
            // when either end of a step leaves the corridor or the flow has no direction.
            ColumnPlan plan = engine.plan((int) Math.floor(px), (int) Math.floor(pz));
            double len = Math.hypot(plan.flowDirX(), plan.flowDirZ());
            if (!plan.inCorridor() || len < 1e-06) {
                break;
            }
            px += direction * (plan.flowDirX() / len) * 2.0;
            pz += direction * (plan.flowDirZ() / len) * 2.0;
            int bx = (int) Math.floor(px);
            int bz = (int) Math.floor(pz);
            ColumnPlan here = engine.plan(bx, bz);
            if (!here.inCorridor()) {
                break;
            }
            int ground = generator.method_16397(bx, bz, class_2902.class_2903.field_13195, level, noise) - 1;
            int water = here.waterSurfaceY();
            lines.add(String.format("   %s%-2d (%d,%d): rawGrade=%6.2f water=%d ground=%d perch=%+d",
                    direction < 0 ? "up" : "dn", step, bx, bz, here.gradeY(), water, ground, water - ground));
        }
        return lines;
    }

    /** Perch diagnostics for the corridor column nearest (x, z). */
    private static void perchDiagColumn(RiverEngine engine, class_3218 level, int x, int z) {
        int tx = x;
        int tz = z;
        // Same nearest-corridor search as traceColumn, over a 21×21 block.
        ColumnPlan plan = engine.plan(x, z);
        if (!plan.inCorridor()) {
            double best = Double.MAX_VALUE;
            for (int dz = -10; dz <= 10; dz++) {
                for (int dx = -10; dx <= 10; dx++) {
                    ColumnPlan candidate = engine.plan(x + dx, z + dz);
                    if (candidate.inCorridor() && candidate.distance() < best) {
                        best = candidate.distance();
                        plan = candidate;
                        tx = x + dx;
                        tz = z + dz;
                    }
                }
            }
        }
        if (!plan.inCorridor()) {
            Constants.LOG.info("=== PERCH DIAG: no stream corridor within 10 blocks of ({},{}) ===", x, z);
            return;
        }
        int water = plan.waterSurfaceY();
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        int ground = generator.method_16397(tx, tz, class_2902.class_2903.field_13195, level, noise) - 1;
        // wall and waterTop are method_8624 heights of two heightmap types, each minus one, read
        // from the live level.
        int wall = level.method_8624(class_2902.class_2903.field_13200, tx, tz) - 1;
        int waterTop = level.method_8624(class_2902.class_2903.field_13202, tx, tz) - 1;
        double len = Math.hypot(plan.flowDirX(), plan.flowDirZ());
        StringBuilder profile = new StringBuilder();
        String leftRim = "n/a";
        String rightRim = "n/a";
        if (len > 1e-06) {
            // (px, pz) is the flow direction turned a quarter turn; side -1 walks it negated and
            // prints L, side +1 prints R.
            double px = -plan.flowDirZ() / len;
            double pz = plan.flowDirX() / len;
            for (int side = -1; side <= 1; side += 2) {
                StringBuilder row = new StringBuilder();
                int risesAt = -1;
                for (int d = 1; d <= 16; d++) {
                    int g = generator.method_16397(tx + (int) Math.round(px * d * side),
                            tz + (int) Math.round(pz * d * side), class_2902.class_2903.field_13195, level, noise) - 1;
                    row.append(String.format("%4d", g));
                    // The first distance where the ground reaches the planned water level marks
                    // that side's rim.
                    if (risesAt < 0 && g >= water) {
                        risesAt = d;
                    }
                }
                String label = side < 0 ? "L" : "R";
                profile.append("  ").append(label).append("(out->):").append(row).append('\n');
                String rim = risesAt < 0 ? "NEVER (>= grade)" : "rises to grade at d=" + risesAt;
                if (side < 0) {
                    leftRim = rim;
                } else {
                    rightRim = rim;
                }
            }
        }
        // enclosed needs a rim on both sides and a defined flow direction.
        boolean enclosed = !"NEVER (>= grade)".equals(leftRim) && !"NEVER (>= grade)".equals(rightRim) && len > 1e-06;
        StringBuilder streamScan = new StringBuilder();
        boolean streamRight = false;
        boolean streamLeft = false;
        if (len > 1e-06) {
            double px = -plan.flowDirZ() / len;
            double pz = plan.flowDirX() / len;
            for (int side = -1; side <= 1; side += 2) {
                StringBuilder row = new StringBuilder();
                for (int d = 1; d <= 12; d++) {
                    // C marks cells whose plan distance to a centreline is 2 or less.
                    boolean near = engine.plan(tx + (int) Math.round(px * d * side), tz + (int) Math.round(pz * d * side))
                            .distance() <= 2.0;
                    row.append(near ? " C" : " .");
                    if (near) {
                        if (side < 0) {
                            streamLeft = true;
                        } else {
                            streamRight = true;
                        }
                    }
                }
                streamScan.append("  ").append(side < 0 ? "L" : "R").append("(out->):").append(row).append('\n');
            }
        }
        if (len > 1e-06) {
            double px = -plan.flowDirZ() / len;
            double pz = plan.flowDirX() / len;
            StringBuilder walk = new StringBuilder();
            walk.append("containment walk (d out each side; grade=col waterSurfaceY, g=pre-carve ground, T=terminal[disables cup+berm], ch=inChannel):\n");
            walk.append(String.format("    d= 0 (%d,%d) grade=%d g=%d perch=%+d  T=%b ch=%b src=%b dist=%.1f%n",
                    tx, tz, plan.waterSurfaceY(), ground, plan.waterSurfaceY() - ground, plan.terminal(),
                    plan.inChannel(), plan.source(), plan.distance()));
            for (int side = -1; side <= 1; side += 2) {
                walk.append("  ").append(side < 0 ? "L (rim/mountain side):" : "R (open/sea side):").append('\n');
                for (int d = 1; d <= 12; d++) {
                    int bx = tx + (int) Math.round(px * d * side);
                    int bz = tz + (int) Math.round(pz * d * side);
                    ColumnPlan out = engine.plan(bx, bz);
                    int g = generator.method_16397(bx, bz, class_2902.class_2903.field_13195, level, noise) - 1;
                    walk.append(String.format("    d=%2d (%d,%d) grade=%d g=%d perch=%+d  T=%b ch=%b src=%b dist=%.1f%s%n",
                            d, bx, bz, out.waterSurfaceY(), g, out.waterSurfaceY() - g, out.terminal(),
                            out.inChannel(), out.source(), out.distance(),
                            out.inCorridor() ? "" : " [OUT-OF-CORRIDOR]"));
                }
            }
            Constants.LOG.info(walk.toString());
        }
        Lake lake = engine.lakeAt(tx, tz);
        int nearestLakeDist = -1;
        int nearestLevel = Integer.MIN_VALUE;
        // Square rings of radius 1 to 24; the first lake found ends the search.
        for (int r = 1; r <= 24 && nearestLakeDist < 0; r++) {
            for (int dz = -r; dz <= r && nearestLakeDist < 0; dz++) {
                for (int dx = -r; dx <= r && nearestLakeDist < 0; dx++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) == r) {
                        Lake nearby = engine.lakeAt(tx + dx, tz + dz);
                        if (nearby != null) {
                            nearestLakeDist = r;
                            nearestLevel = nearby.level();
                        }
                    }
                }
            }
        }
        String lakeText = "covering this column: " + (lake != null ? "YES (level=" + lake.level() + ")" : "none")
                + ";  nearest Lake object within 24 blocks: "
                + (nearestLakeDist >= 0 ? "d=" + nearestLakeDist + " level=" + nearestLevel
                : "NONE (this water is a hollow-pool / pond, not a basin Lake)");
        Constants.LOG.info("=== PERCH DIAG column ({},{}) ===\nLAKE object {}\ngrade(waterSurfaceY)={}  rawGradeY={}  bedY={}  GROUND(pre-carve)={}  WALL(post-carve)={}  waterTop(placed)={}\nperch? grade-ground = {}   (>0 = water sits ABOVE ground here)\ninChannel={} distance={} halfWidth={} slope={} upstreamSlope={} terminal={} source={}\nperpendicular ground profile (each col = +1 block out from channel, to 16):\n{}left rim: {}   right rim: {}\n=> hollowEnclosed would be {} (both sides must rise to grade within 16) -> {}\nperpendicular STREAM scan (engine; C=stream centerline within 2 blocks, .=none, out to 12):\n{}this col inAnyChannel={}  stream on L-side={} R-side={}  => bermYieldsToNeighbor(both sides)={}",
                tx, tz, lakeText, water,
                String.format("%.1f", plan.gradeY()), plan.bedY(), ground,
                wall, waterTop, water - ground,
                plan.inChannel(), String.format("%.1f", plan.distance()),
                String.format("%.1f", plan.width()),
                String.format("%.3f", plan.slope()),
                String.format("%.3f", plan.upstreamSlope()), plan.terminal(),
                plan.source(), profile, leftRim, rightRim, enclosed,
                enclosed ? "POOLS to grade" : "falls through to berm/bank carve (stays perched if grade>ground)", streamScan,
                engine.inAnyChannel(tx, tz), streamLeft, streamRight,
                streamRight && streamLeft);
        if (len > 1e-06) {
            double px = -plan.flowDirZ() / len;
            double pz = plan.flowDirX() / len;
            int halfSpan = 16;
            // Rows from water + 2 down to water - 34 give 37 lines, each 33 columns wide for
            // offsets -16 to 16.
            int top = water + 2;
            int bottom = water - 34;
            class_2338.class_2339 cursor = new class_2338.class_2339();
            StringBuilder crossSection = new StringBuilder();
            crossSection.append("     ").append(" ".repeat(halfSpan))
                    .append("v  centre (d=0), L=-d out to left, R=+d out to right\n");
            for (int y = top; y >= bottom; y--) {
                crossSection.append(String.format("y%3d ", y));
                for (int d = -halfSpan; d <= halfSpan; d++) {
                    class_3610 fluid = level.method_8316(cursor.method_10103(tx + (int) Math.round(px * d), y,
                            tz + (int) Math.round(pz * d)));
                    char glyph;
                    if (!fluid.method_15769() && fluid.method_15767(class_3486.field_15517)) {
                        // Fluid passing the field_15517 check prints ~ unless it is
                        // class_3612.field_15910 or field_15909, which print o; other cells print
                        // space when method_26215 holds, else #.
                        glyph = fluid.method_15772() != class_3612.field_15910
                                && fluid.method_15772() != class_3612.field_15909 ? '~' : 'o';
                    } else if (level.method_8320(cursor).method_26215()) {
                        glyph = ' ';
                    } else {
                        glyph = '#';
                    }
                    crossSection.append(glyph);
                }
                crossSection.append('\n');
            }
            int spacing = 48;
            StringBuilder plates = new StringBuilder();
            for (int dz = -2; dz <= 2; dz++) {
                for (int dx = -2; dx <= 2; dx++) {
                    // A 5×5 grid at 48-block spacing; a different id next to the centre shows a
                    // seam nearby.
                    PlateKey key = engine.plateAt(tx + dx * spacing, tz + dz * spacing);
                    plates.append(String.format(" %3d,%-3d", key.cx(), key.cz()));
                }
                plates.append('\n');
            }
            Constants.LOG.info("cross-section perpendicular to flow (post-carve blocks; ~=stream o=vanilla-water #=solid):\n{}plate (cx,cz) on a {}-block grid, centre row/col = this column (differing ids => a plate seam):\n{}",
                    crossSection, spacing, plates);
        }
    }

    /** Perch diagnostics for a whole chunk: planned grade, pre-carve ground, sampled height and post-carve wall. */
    private static void perchDiagChunk(RiverEngine engine, class_3218 level, class_1923 chunk) {
        int minX = chunk.method_8326();
        int minZ = chunk.method_8328();
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        StringBuilder grade = new StringBuilder();
        StringBuilder groundRows = new StringBuilder();
        StringBuilder sampled = new StringBuilder();
        StringBuilder wallRows = new StringBuilder();
        int worstDisagreement = 0;
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int bx = minX + dx;
                int bz = minZ + dz;
                int ground = generator.method_16397(bx, bz, class_2902.class_2903.field_13195, level, noise) - 1;
                groundRows.append(String.format("%4d", ground));
                double groundHeight = engine.groundHeight(bx, bz);
                // A groundHeight at or below -999 prints ~ and is left out of the disagreement.
                if (groundHeight <= -999.0) {
                    sampled.append("   ~");
                } else {
                    sampled.append(String.format("%4d", (int) Math.floor(groundHeight)));
                    worstDisagreement = Math.max(worstDisagreement, Math.abs((int) Math.floor(groundHeight) - ground));
                }
                wallRows.append(String.format("%4d",
                        level.method_8624(class_2902.class_2903.field_13200, bx, bz) - 1));
                ColumnPlan plan = engine.plan(bx, bz);
                grade.append(plan.inCorridor() ? String.format("%4d", plan.waterSurfaceY()) : "   .");
            }
            grade.append('\n');
            groundRows.append('\n');
            sampled.append('\n');
            wallRows.append('\n');
        }
        Constants.LOG.info("=== PERCH DIAG chunk ({},{}) X[{}..{}] Z[{}..{}] (rows=+Z down, cols=+X right) ===\nGRADE (engine waterSurfaceY; . = not in corridor):\n{}\nGROUND (pre-carve OCEAN_FLOOR_WG, vanilla getBaseHeight, ALL cols):\n{}\nSAMPLED (the network's own height source; ~ = ocean fast path) -- worst disagreement with GROUND: {} blocks:\n{}\nWALL (post-carve OCEAN_FLOOR, ALL cols -- pool/berm shows here):\n{}",
                chunk.field_9181, chunk.field_9180,
                minX, minX + 15, minZ,
                minZ + 15, grade, groundRows, worstDisagreement, sampled, wallRows);
    }

    /** Start a perch census on a background thread; false if one is running or the radius is not positive. */
    public static boolean startCensus(RiverEngine engine, class_3218 level, int x, int z, int radius) {
        // The flag is claimed only for a positive radius; a call while a census runs returns false
        // and starts nothing.
        if (radius > 0 && censusRunning.compareAndSet(false, true)) {
            // Generator and noise are fetched on the calling thread and handed to the census
            // thread.
            class_2794 generator = level.method_14178().method_12129();
            class_7138 noise = level.method_14178().method_41248();
            Thread thread = new Thread(() -> {
                try {
                    runCensus(engine, generator, noise, level, x, z, radius);
                } finally {
                    censusRunning.set(false);
                }
            }, "streams-perch-census");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            Constants.LOG.info("=== PERCH CENSUS started: {}x{} blocks around ({},{}); building networks, please wait ===",
                    radius * 2, radius * 2, x, z);
            return true;
        }
        return false;
    }

    /** How far inland channel water sits above the lower of its two banks, over a square area. */
    private static void runCensus(RiverEngine engine, class_2794 generator, class_7138 noise, class_3218 level,
            int x, int z, int radius) {
        try {
            int seaLevel = engine.config().seaLevel();
            int[] histogram = new int[24];
            int inland = 0;
            int coastal = 0;
            int perched = 0;
            int badlyPerched = 0;
            int maxPerch = Integer.MIN_VALUE;
            int maxPerchX = x;
            int maxPerchZ = z;
            int clusterMinX = Integer.MAX_VALUE;
            int clusterMaxX = Integer.MIN_VALUE;
            int clusterMinZ = Integer.MAX_VALUE;
            int clusterMaxZ = Integer.MIN_VALUE;
            int clusterCount = 0;
            StringBuilder samples = new StringBuilder();
            int sampleCount = 0;
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dx = -radius; dx <= radius; dx++) {
                    int bx = x + dx;
                    int bz = z + dz;
                    ColumnPlan plan = engine.plan(bx, bz);
                    if (plan.inChannel()) {
                        double len = Math.hypot(plan.flowDirX(), plan.flowDirZ());
                        if (!(len < 1e-06)) {
                            double px = -plan.flowDirZ() / len;
                            double pz = plan.flowDirX() / len;
                            // Banks are sampled width + 2 blocks out on both sides along the
                            // normal; width 3 with flow (1, 0) probes (bx, bz + 5) and (bx, bz -
                            // 5).
                            double out = plan.width() + 2.0;
                            int bankRight = generator.method_16397((int) Math.round(bx + px * out),
                                    (int) Math.round(bz + pz * out), class_2902.class_2903.field_13195, level,
                                    noise) - 1;
                            int bankLeft = generator.method_16397((int) Math.round(bx - px * out),
                                    (int) Math.round(bz - pz * out), class_2902.class_2903.field_13195, level,
                                    noise) - 1;
                            int lowerBank = Math.min(bankRight, bankLeft);
                            // A lower bank below sea level marks the column coastal, and it is
                            // left out of the perch figures.
                            if (lowerBank < seaLevel) {
                                coastal++;
                            } else {
                                inland++;
                                // Perch is how far the planned surface sits above the lower bank;
                                // negative values land in bucket 0.
                                int perch = plan.waterSurfaceY() - lowerBank;
                                if (perch > maxPerch) {
                                    maxPerch = perch;
                                    maxPerchX = bx;
                                    maxPerchZ = bz;
                                }
                                if (perch >= 1) {
                                    perched++;
                                }
                                if (perch >= 4) {
                                    badlyPerched++;
                                }
                                if (perch >= 13) {
                                    clusterCount++;
                                    clusterMinX = Math.min(clusterMinX, bx);
                                    clusterMaxX = Math.max(clusterMaxX, bx);
                                    clusterMinZ = Math.min(clusterMinZ, bz);
                                    clusterMaxZ = Math.max(clusterMaxZ, bz);
                                    // (dx + dz) & 7 == 0 keeps diagonals 8 apart, negative sums
                                    // included since -8 & 7 is 0; at most 16 samples are kept.
                                    if (sampleCount < 16 && (dx + dz & 7) == 0) {
                                        int columnGround = generator.method_16397(bx, bz, class_2902.class_2903.field_13195,
                                                level, noise) - 1;
                                        samples.append(String.format("    (%d,%d) grade=%d colGround=%d bankL=%d bankR=%d perch=%d%n",
                                                bx, bz, plan.waterSurfaceY(), columnGround, bankLeft, bankRight, perch));
                                        sampleCount++;
                                    }
                                }
                                // Perches of 23 or more share the last bucket.
                                histogram[Math.max(0, Math.min(histogram.length - 1, perch))]++;
                            }
                        }
                    }
                }
            }
            StringBuilder report = new StringBuilder();
            report.append(String.format("%n=== PERCH CENSUS COMPLETE: %dx%d blocks around (%d,%d) ===%n",
                    radius * 2, radius * 2, x, z));
            report.append(String.format("inland channel columns scanned: %d (excluded %d coastal/water-meeting)%n",
                    inland, coastal));
            if (inland == 0) {
                report.append("  (no stream channels in this area -- try a larger radius or a different spawn)\n");
            } else {
                report.append(String.format("perched (water above lower bank >= 1): %d (%.1f%%)%n",
                        perched, 100.0 * perched / inland));
                report.append(String.format("BADLY perched (>= 4, a raised aqueduct): %d (%.1f%%)%n",
                        badlyPerched, 100.0 * badlyPerched / inland));
                report.append(String.format("max perch: %d blocks, at (%d,%d)%n", maxPerch, maxPerchX, maxPerchZ));
                report.append("histogram (perch height in blocks : column count):\n");
                for (int h = 0; h < histogram.length; h++) {
                    if (histogram[h] > 0) {
                        // The last bucket prints with + since it also holds everything above it.
                        report.append(String.format("  %2d%s : %d%n", h,
                                h == histogram.length - 1 ? "+" : " ", histogram[h]));
                    }
                }
                if (clusterCount > 0) {
                    report.append(String.format("badly-perched (>=13) cluster: %d cols in X[%d..%d] Z[%d..%d] (span %dx%d)%n",
                            clusterCount, clusterMinX, clusterMaxX, clusterMinZ,
                            clusterMaxZ, clusterMaxX - clusterMinX, clusterMaxZ - clusterMinZ));
                    report.append("samples (grade vs column ground vs the two banks):\n");
                    report.append(samples);
                }
            }
            Constants.LOG.info(report.toString());
        } catch (Throwable t) {
            Constants.LOG.warn("Perch census failed", t);
        }
    }

    /** Two lines on the live flow state at one column: field, quart classes and both grids. */
    private static String flowLiveSummary(class_3218 level, int x, int z) {
        StringBuilder builder = new StringBuilder();
        RiverFlowField.BiomeClass bc = RiverFlowFields.classifierFor(level);
        RiverFlowField.OrientationField field = RiverFlowFields.orientationFor(level);
        boolean regionReady = RiverFlowFields.isRegionReady(x, z);
        int dirAt = RiverFlowFields.dirAt(bc, field, x, z);
        boolean bridgedNear = RiverFlowFields.bridgedNear(x, z);
        StringBuilder quarts = new StringBuilder();
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // x >> 2 << 2 rounds down to a multiple of 4, so x = -3 gives -4, and dx steps one
                // quart of 4 blocks.
                int c = bc.classify((x >> 2 << 2) + dx * 4, (z >> 2 << 2) + dz * 4);
                quarts.append(c == 1 ? 'R' : c == 2 ? 'O' : '.');
            }
        }
        byte[] grid = StreamFlowGrid.peek(x >> 4, z >> 4);
        // Index (x & 15) + ((z & 15) << 4) matches logGridColumn's column order; a missing or
        // empty grid shows none.
        byte serverAngle = grid != null && grid.length != 0 ? grid[(x & 0xF) + ((z & 0xF) << 4)] : (byte) -1;
        double speed = grid != null && grid.length != 0 ? StreamFlowGrid.speedOf(grid, x, z) : -1.0;
        byte clientAngle = ClientFlowGrids.angleAt(x, z);
        builder.append(String.format(Locale.ROOT,
                "FLOW-LIVE vanillaWaterFlow=%s | field: regionReady=%s dir8=%d bridgedNear=%s | quarts(3x3, R=river-biomed O=ocean .=land): %s | serverGrid=%s speed=%.2f | clientGrid=%s%n",
                Services.PLATFORM.vanillaWaterFlow(), regionReady,
                dirAt, bridgedNear, quarts, serverAngle == -1 ? "none" : String.valueOf(serverAngle),
                speed, clientAngle == -1 ? "none" : String.valueOf(clientAngle)));
        builder.append(String.format(Locale.ROOT, "FLOW-LIVE deepChannel=%s (roofed sea-level cavity here)%n",
                RiverFlowFields.deepChannelAt(x, z)));
        return builder.toString();
    }

    /** Pool task ordered by priority (lower first), then by submission order. */
    private static final class PrioritizedTask implements Comparable<PrioritizedTask>, Runnable {
        /**
         * Marks a task with no plate or region key.
         */
        static final long NO_KEY = Long.MIN_VALUE;
        /**
         * Compared first in compareTo; lower values run first.
         */
        private final int priority;
        /**
         * Taken from the shared sequence counter at submission, and compared when priorities tie.
         */
        private final long sequence;
        /**
         * Packed plate key, or NO_KEY; the queue scans that cancel, promote or report plates match
         * on it.
         */
        private final long plateKey;
        /**
         * Packed region key for field tasks, or NO_KEY; submitRiverFieldBuild matches on it when
         * promoting.
         */
        private final long regionKey;
        private final Runnable task;

        /**
         * Keyless form, used for grid builds and urgent-pool plate builds, which the queue scans
         * never match.
         */
        PrioritizedTask(int priority, long sequence, Runnable task) {
            this(priority, sequence, NO_KEY, task);
        }

        PrioritizedTask(int priority, long sequence, long plateKey, Runnable task) {
            this(priority, sequence, plateKey, NO_KEY, task);
        }

        PrioritizedTask(int priority, long sequence, long plateKey, long regionKey, Runnable task) {
            this.priority = priority;
            this.sequence = sequence;
            this.plateKey = plateKey;
            this.regionKey = regionKey;
            this.task = task;
        }

        @Override
        public void run() {
            task.run();
        }

        @Override
        public int compareTo(PrioritizedTask other) {
            // Lower priority values first, so URGENT (-1) precedes AHEAD (0); ties go to the lower
            // sequence, the earlier submission.
            int compare = Integer.compare(priority, other.priority);
            return compare != 0 ? compare : Long.compare(sequence, other.sequence);
        }
    }
}
