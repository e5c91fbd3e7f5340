package dev.pritavan.core;

import dev.pritavan.Constants;
import dev.pritavan.core.build.BuildGate;
import dev.pritavan.core.cache.PlateRiverCache;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.math.Hashing;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.core.river.Lake;
import dev.pritavan.core.river.NetworkTracer;
import dev.pritavan.core.river.RiverNetwork;
import dev.pritavan.core.river.RiverSample;
import dev.pritavan.core.terrain.CachingTerrainSampler;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * The streams and lakes of one level. The world is split into plates about plateScale blocks
 * across, the cells around jittered points of a square lattice. Each plate's network is built
 * once from the terrain (see {@link NetworkTracer#build}) and cached; {@link #plan} turns the
 * networks near a column into that column's {@link ColumnPlan}. All queries are safe from any
 * thread; plan and its variants are memoised per thread.
 */
public final class RiverEngine {
    /** Why the calling thread is about to demand a plate; read by {@link #noteDemand}. */
    public static final ThreadLocal<String> DEMAND_REASON = new ThreadLocal<>();
    /** Calls of {@link #planLean} so far, over all engines. */
    public static final AtomicInteger LEAN_CALLS = new AtomicInteger();

    private static final int PLAN_SLOTS = 4096;
    private static final int NETWORK_SLOTS = 16;
    // Planned columns reach this far beyond the bank band, for the bank flora walk.
    private static final double PLAN_MARGIN = 16.0;

    /** Wetness of a column in [0, 1]; it weights the flow the column adds. */
    @FunctionalInterface
    public interface Wetness {
        double wetness(int x, int z);
    }

    /** Whether streams may end at a column (an outlet biome) as they end at the sea. */
    @FunctionalInterface
    public interface OutletTest {
        boolean isOutlet(int x, int z);
    }

    private final StreamsConfig config;
    private final long seed;
    private final CachingTerrainSampler heights;
    private final Wetness wetness;
    private final OutletTest outlets;
    private final PlateRiverCache cache;
    private final double maxBand;
    private final double planReach;
    private final double lakeReach;
    private final ConcurrentLinkedQueue<WeakReference<Memo>> memos = new ConcurrentLinkedQueue<>();
    private final ThreadLocal<Memo> memo = ThreadLocal.withInitial(this::newMemo);

    /**
     * Makes the engine of one level. StreamsWorldgen makes it from the level's generator, seed,
     * biomes and StreamsConfig; tests make it from a terrain of their own.
     *
     * @param config  the settings the engine keeps for its lifetime
     * @param seed    the level's seed; plate jitter, meanders and bank noise follow it
     * @param heights the ground height of a column before carving (the generator's base height,
     *                e.g. through FormSampler), at or below -999 for open ocean; it is cached here and
     *                sampled on the config's terrainSampleSpacing lattice
     * @param wetness the wetness of a column's biome in [0, 1], or null for everywhere wet
     * @param outlets whether a column's biome is one of the config's outlet biomes, or null for none
     * @param store   folder where built plates are stored and cold plates read back from (e.g. in
     *                the level's folder), or null to keep plates in memory only
     */
    public RiverEngine(StreamsConfig config, long seed, CachingTerrainSampler.HeightSource heights, Wetness wetness,
                       OutletTest outlets, Path store) {
        this.config = config;
        this.seed = seed;
        this.heights = new CachingTerrainSampler(heights, config.terrainSampleSpacing());
        this.wetness = wetness;
        this.outlets = outlets;
        this.maxBand = config.bankWidth() * (1.0 + config.bankSteepFactor() * 0.5) * (1.0 + config.bankNoise());
        this.planReach = config.maxWidth() + this.maxBand + PLAN_MARGIN + 1.0;
        this.lakeReach = config.reconnectRadius() + config.gridSpacing();
        this.cache = new PlateRiverCache(store, Hashing.mix(seed ^ config.hashCode()), this.maxBand);
    }

    /** The settings the engine was made with. */
    public StreamsConfig config() {
        return this.config;
    }

    // ---------------------------------------------------------------- plates

    private double centreX(int cx, int cz) {
        return (cx + 0.5 + this.config.plateJitter() * (Hashing.unit(this.seed, cx, cz, 1) - 0.5)) * this.config.plateScale();
    }

    private double centreZ(int cx, int cz) {
        return (cz + 0.5 + this.config.plateJitter() * (Hashing.unit(this.seed, cx, cz, 2) - 0.5)) * this.config.plateScale();
    }

    /** The plate owning block column (x, z): the one with the nearest centre. Never builds. */
    public PlateKey plateAt(int x, int z) {
        return plateAtPoint(x + 0.5, z + 0.5);
    }

    private PlateKey plateAtPoint(double x, double z) {
        double scale = this.config.plateScale();
        int lx = (int) Math.floor(x / scale);
        int lz = (int) Math.floor(z / scale);
        int bestX = lx;
        int bestZ = lz;
        double best = Double.MAX_VALUE;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                double ex = centreX(lx + dx, lz + dz) - x;
                double ez = centreZ(lx + dx, lz + dz) - z;
                double d = ex * ex + ez * ez;
                if (d < best) {
                    best = d;
                    bestX = lx + dx;
                    bestZ = lz + dz;
                }
            }
        }
        return new PlateKey(bestX, bestZ);
    }

    /**
     * Every plate whose area may come within {@code radius} of (x, z), the owning plate first. It
     * may name a few plates more than that, never fewer. Never builds.
     */
    public PlateKey[] platesNear(double x, double z, double radius) {
        PlateKey own = plateAtPoint(x, z);
        double ox = centreX(own.cx(), own.cz());
        double oz = centreZ(own.cx(), own.cz());
        double dOwn = (x - ox) * (x - ox) + (z - oz) * (z - oz);
        double scale = this.config.plateScale();
        int reach = (int) Math.ceil(radius / scale) + 2;
        List<PlateKey> out = new ArrayList<>();
        out.add(own);
        for (int dz = -reach; dz <= reach; dz++) {
            for (int dx = -reach; dx <= reach; dx++) {
                int cx = own.cx() + dx;
                int cz = own.cz() + dz;
                if (dx == 0 && dz == 0) continue;
                double px = centreX(cx, cz);
                double pz = centreZ(cx, cz);
                double dOther = (x - px) * (x - px) + (z - pz) * (z - pz);
                // Distance from the point to the bisector between the two centres: no point of the
                // other cell is nearer than that.
                double toBisector = (dOther - dOwn) / (2.0 * Math.hypot(px - ox, pz - oz));
                if (toBisector <= radius) out.add(new PlateKey(cx, cz));
            }
        }
        return out.toArray(new PlateKey[0]);
    }

    /** The plates a plan or lake lookup within {@code radius} of (x, z) reads. */
    public PlateKey[] platesReadNear(double x, double z, double radius) {
        return platesNear(x, z, radius + Math.max(this.planReach, this.lakeReach));
    }

    /** Whether every plate a plan near (x, z) reads is in memory, so plan() there builds nothing. */
    public boolean platesReadyNear(double x, double z, double radius) {
        for (PlateKey key : platesReadNear(x, z, radius)) {
            if (!isPlateReady(key)) return false;
        }
        return true;
    }

    /** Whether the plate's network is in memory. Never builds or waits. */
    public boolean isPlateCached(PlateKey key) {
        return this.cache.getIfCached(key) != null;
    }

    /** Whether the plate's network can be read without a build: here the same as cached. */
    public boolean isPlateReady(PlateKey key) {
        return isPlateCached(key);
    }

    /** Marks the plate as wanted, so the cache keeps it over plates not asked for lately. */
    public void markPlateWanted(PlateKey key) {
        this.cache.touch(key);
    }

    /** The plate's network, built here or waited for when not in memory. */
    public RiverNetwork networkFor(PlateKey key) {
        return this.cache.getOrBuild(key, this::build);
    }

    private RiverNetwork build(PlateKey key) {
        long id = ((long) key.cx() << 32) ^ (key.cz() & 0xFFFFFFFFL);
        BuildGate.enter(id);
        try {
            return NetworkTracer.build(this, key, this.seed, this.heights, this.wetness, this.outlets, this.maxBand);
        } finally {
            BuildGate.exit(id);
        }
    }

    /** The network of the plate owning (x, z). */
    public RiverNetwork networkAt(int x, int z) {
        return networkFor(plateAt(x, z));
    }

    /** Calls {@code action} for each network in memory; safe while plates are built or dropped. */
    public void forEachCachedNetwork(Consumer<RiverNetwork> action) {
        this.cache.forEach(action);
    }

    /** Plate builds running now, over all engines. */
    public static int activeBuildCount() {
        return BuildGate.activeCount();
    }

    /** Logs a demand for a plate, with the reason the thread set in {@link #DEMAND_REASON}. */
    public static void noteDemand(PlateKey key, int px, int pz, double radius) {
        String reason = DEMAND_REASON.get();
        Constants.LOG.debug("[SR-DEMAND] plate {} demanded for ({},{}) r={}: {}", key, px, pz, radius,
                reason == null ? "no reason given" : reason);
    }

    /** The terrain height the networks are built from, at or below -999 for open ocean. */
    public double groundHeight(int x, int z) {
        return this.heights.height(x, z);
    }

    // ---------------------------------------------------------------- per-thread memos

    /** Length of each per-thread plan-key array. */
    public static int planCacheSlots() {
        return PLAN_SLOTS;
    }

    private static final class Memo {
        final long[] planKeys = new long[PLAN_SLOTS];
        final ColumnPlan[] plans = new ColumnPlan[PLAN_SLOTS];
        final long[] leanKeys = new long[PLAN_SLOTS];
        final ColumnPlan[] leans = new ColumnPlan[PLAN_SLOTS];
        final long[] altKeys = new long[PLAN_SLOTS];
        final ColumnPlan[] alts = new ColumnPlan[PLAN_SLOTS];
        final int[] plateKeys = new int[NETWORK_SLOTS * 2];
        final Object[] networks = new Object[NETWORK_SLOTS];
    }

    private Memo newMemo() {
        Memo m = new Memo();
        this.memos.add(new WeakReference<>(m));
        return m;
    }

    /** Every per-thread memo array of every thread: plan keys and plans, and recent networks. */
    public List<Object> threadCacheArrays() {
        List<Object> out = new ArrayList<>();
        for (WeakReference<Memo> ref : this.memos) {
            Memo m = ref.get();
            if (m == null) {
                this.memos.remove(ref);
                continue;
            }
            out.addAll(Arrays.asList(m.planKeys, m.plans, m.leanKeys, m.leans, m.altKeys, m.alts, m.plateKeys, m.networks));
        }
        return out;
    }

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static int slot(long key) {
        return (int) (Hashing.mix(key) >>> 52) & (PLAN_SLOTS - 1);
    }

    /** The network of a plate through the thread's memo of recent networks. */
    private RiverNetwork network(Memo m, PlateKey key) {
        int s = (int) (Hashing.mix(columnKey(key.cx(), key.cz())) >>> 60) & (NETWORK_SLOTS - 1);
        RiverNetwork net = (RiverNetwork) m.networks[s];
        if (net != null && m.plateKeys[2 * s] == key.cx() && m.plateKeys[2 * s + 1] == key.cz()) return net;
        net = networkFor(key);
        m.networks[s] = net;
        m.plateKeys[2 * s] = key.cx();
        m.plateKeys[2 * s + 1] = key.cz();
        return net;
    }

    // ---------------------------------------------------------------- plans

    /**
     * The plan of block column (x, z): {@link ColumnPlan#NONE} when no stream is within reach,
     * else the plan against the stream whose channel edge is nearest. Never null; may build the
     * plates around the column.
     */
    public ColumnPlan plan(int x, int z) {
        Memo m = this.memo.get();
        long key = columnKey(x, z);
        int s = slot(key);
        ColumnPlan p = m.plans[s];
        if (p != null && m.planKeys[s] == key) return p;
        p = compose(m, x, z, false);
        m.planKeys[s] = key;
        m.plans[s] = p;
        return p;
    }

    /**
     * The plan for the snow and biome passes, counted in {@link #LEAN_CALLS}. It is the same plan
     * as {@link #plan}, kept in a memo of its own so those passes do not push out the carver's.
     */
    public ColumnPlan planLean(int x, int z) {
        LEAN_CALLS.incrementAndGet();
        Memo m = this.memo.get();
        long key = columnKey(x, z);
        int s = slot(key);
        ColumnPlan p = m.leans[s];
        if (p != null && m.leanKeys[s] == key) return p;
        p = plan(x, z);
        m.leanKeys[s] = key;
        m.leans[s] = p;
        return p;
    }

    /** The plan against the runner-up stream near (x, z), one of another size; null when none. */
    public ColumnPlan altPlan(int x, int z) {
        Memo m = this.memo.get();
        long key = columnKey(x, z);
        int s = slot(key);
        ColumnPlan p = m.alts[s];
        if (p == null || m.altKeys[s] != key) {
            p = compose(m, x, z, true);
            m.altKeys[s] = key;
            m.alts[s] = p;
        }
        return p == ColumnPlan.NONE ? null : p;
    }

    private ColumnPlan compose(Memo m, int x, int z, boolean alt) {
        double px = x + 0.5;
        double pz = z + 0.5;
        RiverSample best = null;
        RiverNetwork bestNet = null;
        for (PlateKey key : platesNear(px, pz, this.planReach)) {
            RiverNetwork net = network(m, key);
            RiverSample sample = net.sample(px, pz, this.planReach);
            if (sample == null || sample.segId() < 0) continue;
            if (best == null || better(sample, best)) {
                best = sample;
                bestNet = net;
            }
        }
        if (alt && best != null) {
            int own = best.flowAccum();
            best = null;
            bestNet = null;
            for (PlateKey key : platesNear(px, pz, this.planReach)) {
                RiverNetwork net = network(m, key);
                RiverSample sample = net.sampleCoveringForeign(px, pz, this.maxBand + PLAN_MARGIN, own);
                if (sample != null && (best == null || better(sample, best))) {
                    best = sample;
                    bestNet = net;
                }
            }
        }
        if (best == null) return ColumnPlan.NONE;
        return planFor(best, bestNet, x, z);
    }

    private static boolean better(RiverSample a, RiverSample b) {
        double ea = a.distance() - a.halfWidth();
        double eb = b.distance() - b.halfWidth();
        return ea < eb - 1.0E-9 || (Math.abs(ea - eb) <= 1.0E-9 && a.flowAccum() > b.flowAccum());
    }

    /** The plan of column (x, z) against a stream sample; NONE beyond the plan's reach. */
    private ColumnPlan planFor(RiverSample s, RiverNetwork net, int x, int z) {
        StreamsConfig c = this.config;
        double w = s.halfWidth();
        double d = s.distance();
        double slope = s.slope();
        double noise = (Hashing.unit(this.seed, x >> 2, z >> 2, 5) - 0.5) * 2.0;
        double band = c.bankWidth() * (1.0 + c.bankSteepFactor() * Math.min(slope, 0.5)) * (1.0 + c.bankNoise() * noise);
        if (d > w + band + PLAN_MARGIN) return ColumnPlan.NONE;
        boolean inChannel = d <= w;
        boolean inCorridor = d <= w + band;
        double grade = s.grade();
        if (inChannel) {
            // Where another stream's channel overlaps this one (a junction), the water takes the
            // lower of the two grades so it never steps up into the other stream.
            double lower = net.lowerNeighborGrade(x + 0.5, z + 0.5, w, s.flowAccum(), 0.0, c.seaLevel() - 1.0);
            if (!Double.isNaN(lower)) grade = Math.min(grade, lower);
        }
        double insetScale = 0.5 + 0.5 * Math.min(1.0, w / 3.0);
        int water = Math.max(c.seaLevel() - 1, (int) Math.floor(grade) - (int) Math.round(c.ditchInset() * insetScale));
        int bed = water - Math.max(1, (int) Math.round(2.0 * c.streamDepth() * w));
        double speed = Math.max(0.05, Math.min(1.0, c.aRiver() * (0.2 + 8.0 * slope)));
        double lateral = w <= 0.0 ? 0.0 : Math.max(-1.0, Math.min(1.0, s.lateral() / w));
        double bankBlend = Math.max(0.0, Math.min(1.0, (d - w) / Math.max(1.0E-6, band)));
        return new ColumnPlan(inChannel, inCorridor, water, bed, s.grade(), d, w, s.dirX(), s.dirZ(),
                s.dirX() * speed, s.dirZ() * speed, speed, slope, s.upstreamSlope(), lateral, bankBlend,
                s.distToOutlet(), s.distToJunction(), s.flatRun(), s.terminal(), s.source());
    }

    /** Whether column (x, z) is in a stream's corridor; the same as {@code plan(x, z).inCorridor()}. */
    public boolean inCorridor(int x, int z) {
        return plan(x, z).inCorridor();
    }

    /** Whether any stream's channel covers column (x, z), not only the one the plan follows. */
    public boolean inAnyChannel(int x, int z) {
        for (PlateKey key : platesNear(x + 0.5, z + 0.5, this.planReach)) {
            if (network(this.memo.get(), key).inAnyChannel(x + 0.5, z + 0.5, 0.0)) return true;
        }
        return false;
    }

    /**
     * Whether a corridor touches the chunk at (minX, minZ) grown by {@code range} blocks on each
     * side, i.e. the box minX - range .. minX + 15 + range.
     */
    public boolean corridorNearChunk(int minX, int minZ, int range) {
        double x0 = minX - range, z0 = minZ - range, x1 = minX + 15 + range, z1 = minZ + 15 + range;
        for (PlateKey key : platesNear((x0 + x1) * 0.5, (z0 + z1) * 0.5, (x1 - x0) * 0.75 + this.planReach)) {
            if (network(this.memo.get(), key).corridorTouchesBox(x0, z0, x1, z1)) return true;
        }
        return false;
    }

    /** Whether a lake's cells reach into the chunk at (minX, minZ) grown by {@code range} blocks. */
    public boolean lakeNearChunk(int minX, int minZ, int range) {
        double x0 = minX - range, z0 = minZ - range, x1 = minX + 15 + range, z1 = minZ + 15 + range;
        for (PlateKey key : platesNear((x0 + x1) * 0.5, (z0 + z1) * 0.5, (x1 - x0) * 0.75 + this.lakeReach)) {
            for (Lake lake : network(this.memo.get(), key).lakes()) {
                double lx0 = lake.cellMinX() - lake.spacing() * 0.5;
                double lz0 = lake.cellMinZ() - lake.spacing() * 0.5;
                double lx1 = lx0 + lake.cellsWide() * (double) lake.spacing();
                double lz1 = lz0 + lake.cellsHigh() * (double) lake.spacing();
                if (lx0 <= x1 && lx1 >= x0 && lz0 <= z1 && lz1 >= z0) return true;
            }
        }
        return false;
    }

    /** The lake covering column (x, z), or null. */
    public Lake lakeAt(int x, int z) {
        for (PlateKey key : platesNear(x + 0.5, z + 0.5, this.lakeReach)) {
            Lake lake = network(this.memo.get(), key).lakeAt(x, z);
            if (lake != null) return lake;
        }
        return null;
    }

    /** The lowest lake covering a cell within {@code margin} lake cells of (x, z), or null. */
    public Lake lakeNear(int x, int z, int margin) {
        Lake best = null;
        for (PlateKey key : platesNear(x + 0.5, z + 0.5, this.lakeReach + (margin + 1.0) * this.config.gridSpacing())) {
            Lake lake = network(this.memo.get(), key).lakeNear(x, z, margin);
            if (lake != null && (best == null || lake.level() < best.level())) best = lake;
        }
        return best;
    }

    /**
     * The water level of the lake wetting (x, z) within its soft, noise-warped edge
     * ({@link RiverNetwork#lakeWettingAt}), or {@link RiverNetwork#NO_LAKE}.
     */
    public int lakeSurfaceAt(int x, int z) {
        for (PlateKey key : platesNear(x + 0.5, z + 0.5, this.lakeReach + 2.0 * this.config.gridSpacing())) {
            Lake lake = network(this.memo.get(), key).lakeWettingAt(x, z, 1);
            if (lake != null) return lake.level();
        }
        return RiverNetwork.NO_LAKE;
    }

    /**
     * The lake level at (x, z) in the high 32 bits and the channel floor (bedY) in the low 32,
     * each Integer.MIN_VALUE when there is no lake or no channel.
     */
    public long vetoProbeAt(int x, int z) {
        int lakeY = lakeSurfaceAt(x, z);
        ColumnPlan p = plan(x, z);
        int chY = p != ColumnPlan.NONE && p.inChannel() ? p.bedY() : Integer.MIN_VALUE;
        return ((long) lakeY << 32) | (chY & 0xFFFFFFFFL);
    }
}
