package dev.pritavan.worldgen;

import dev.pritavan.Constants;
import dev.pritavan.core.diag.MemBytes;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.flow.FlowTrace;
import dev.pritavan.flow.StreamFlowGrid;
import dev.pritavan.platform.Services;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_2794;
import net.minecraft.class_3218;
import net.minecraft.class_3754;
import net.minecraft.class_5742;
import net.minecraft.class_6544;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_6910;
import net.minecraft.class_7138;

/**
 * Cache of built {@link RiverFlowField}s, one per square region, keyed by the
 * region's grid coordinates. A region is loaded from the on-disk store when a
 * valid file exists, otherwise built, reconciled with its neighbours at the
 * seams and saved.
 *
 * <p>The wetness predicate and orientation source are bound per level via
 * {@link #classifierFor} / {@link #orientationFor}; {@link #ensureRegion} uses
 * them and {@link #dirAt} reads the finished field from the cache.
 */
public final class RiverFlowFields {

    /** Build band passed to {@link RiverFlowField#build}. */
    private static final int BAND = 512;

    /** Cell spacing in blocks passed to {@link RiverFlowField#build}. */
    private static final int SPACING = 8;

    /**
     * Cache ceiling: at most this many built regions live in memory at once;
     * the oldest is evicted past the cap and reloads or rebuilds on demand.
     */
    private static final int MAX_CACHED_REGIONS = 256;

    /**
     * Key packs rx into the high 32 bits and rz, masked unsigned, into the low 32, so rx=-1, rz=2
     * gives 0xFFFFFFFF00000002. Every lookup in this class builds the key the same way.
     */
    private static final ConcurrentHashMap<Long, RiverFlowField> regions = new ConcurrentHashMap<>();

    /** Insertion order for FIFO eviction; keys added in step with {@link #regions}. */
    private static final ConcurrentLinkedQueue<Long> regionOrder = new ConcurrentLinkedQueue<>();

    /**
     * On-disk store folder and the world seed written into each file header.
     * Null folder means no persistence.
     */
    private static volatile Path storeDir;
    /**
     * Only meaningful while storeDir is non-null; it is compared against the header of every
     * loaded file.
     */
    private static volatile long storeSeed;

    /** One wetness classifier per level. */
    private static final Map<class_3218, RiverFlowField.BiomeClass> classifiers = new ConcurrentHashMap<>();
    /**
     * All live classifiers' per-column wetness memos, each cleared once it grows
     * past {@link #MAX_CLASSIFIED_ENTRIES}. Each classifier registers its backing
     * map here so it counts in {@link #memoryStats()}. Weak refs so a map doesn't
     * stay alive once its classifier is dropped.
     */
    private static final int MAX_CLASSIFIED_ENTRIES = 262_144;
    /**
     * Copy-on-write list because classifiers are created rarely while memoryStats may iterate it
     * at any time.
     */
    private static final List<WeakReference<ConcurrentHashMap<Long, Byte>>> classCaches = new CopyOnWriteArrayList<>();

    // Probes the populator installs; the deep-channel probe also feeds the SR-DEEPMAP debug map.
    private static volatile RiverFlowField.WaterProbe waterProbe;
    private static volatile RiverFlowField.DeepChannelProbe deepChannelProbe;

    /** Deep-density reads this session: computed, and served from the memo. */
    public static final LongAdder DEEP_DENSITY_COMPUTED = new LongAdder();

    public static final LongAdder DEEP_DENSITY_MEMO = new LongAdder();

    /**
     * On-disk region file header: magic, format version, world seed and region
     * size. A file whose header doesn't match is rebuilt, never mis-read.
     */
    private static final int FILE_MAGIC = 0x53524631; // 'SRF1'

    /**
     * Changing this makes every stored file fail the header check, so each region rebuilds once on
     * next use.
     */
    private static final int FORMAT_VERSION = 29;

    /** Resolved region size in blocks (512, 1024 or 2048), read once from the loader config; -1 until first read. */
    private static volatile int cachedRegionSize = -1;

    /** The region size for the configured river drainage size. */
    private static int resolveRegionSize() {
        // Read the volatile once into a local. Racing first callers each compute and store a
        // value. After the first store the config is never consulted again, and clear() does not
        // reset it.
        int cached = cachedRegionSize;
        if (cached <= 0) {
            // Drainage size 2 gives 1024 blocks, 3 gives 2048, and anything else gives 512.
            cached = switch (Services.PLATFORM.riverDrainageSize()) {
                case 2 -> 1024;
                case 3 -> 2048;
                default -> 512;
            };
            cachedRegionSize = cached;
        }
        return cached;
    }

    private RiverFlowFields() {
    }

    /** Flow direction at a block from the cached field, or -1 when its region isn't built. */
    public static int dirAt(RiverFlowField.BiomeClass classOf, RiverFlowField.OrientationField orientation, int wx, int wz) {
        // floorDiv, not /, so negative coordinates land in the region below zero: wx=-1 with size
        // 512 is region -1, not 0.
        RiverFlowField f = cachedField(Math.floorDiv(wx, RiverFlowFields.resolveRegionSize()), Math.floorDiv(wz, RiverFlowFields.resolveRegionSize()));
        return f == null ? -1 : f.dirAt(wx, wz);
    }

    /** Flow angle in radians at a block from the cached field, or NaN when its region isn't built. */
    public static double flowRadAt(RiverFlowField.BiomeClass classOf, RiverFlowField.OrientationField orientation, int wx, int wz) {
        RiverFlowField f = cachedField(Math.floorDiv(wx, RiverFlowFields.resolveRegionSize()), Math.floorDiv(wz, RiverFlowFields.resolveRegionSize()));
        return f == null ? Double.NaN : f.flowRadAt(wx, wz);
    }

    /**
     * False both when nothing is bridged and when the region isn't cached; this never triggers a
     * build.
     */
    public static boolean bridgedNear(int wx, int wz) {
        RiverFlowField f = cachedField(Math.floorDiv(wx, RiverFlowFields.resolveRegionSize()), Math.floorDiv(wz, RiverFlowFields.resolveRegionSize()));
        return f != null && f.bridgedNear(wx, wz);
    }

    public static void setWaterProbe(RiverFlowField.WaterProbe probe) {
        waterProbe = probe;
    }

    public static void setDeepChannelProbe(RiverFlowField.DeepChannelProbe probe) {
        deepChannelProbe = probe;
    }

    /**
     * False whenever no probe is installed, so callers can't tell "no channel" from "no probe"
     * without deepProbeReady.
     */
    public static boolean deepChannelAt(int wx, int wz) {
        RiverFlowField.DeepChannelProbe probe = deepChannelProbe;
        return probe != null && probe.channelAt(wx, wz);
    }

    public static boolean deepProbeReady() {
        return deepChannelProbe != null;
    }

    /**
     * SR-DEEPMAP: a character map of the underground channel verdicts around a
     * column, one char per 8 blocks. An open shallow cell counts as bracketed
     * when solid floor lies within three steps on both sides along either axis.
     */
    public static void deepMap(int cx, int cz, int chunkRadius) {
        RiverFlowField.DeepChannelProbe probe = deepChannelProbe;
        if (probe == null) {
            Constants.LOG.info("[SR-DEEPMAP] no underground probe on this world (its generator cannot be asked)");
            return;
        }
        // With radius 48 the map is 97×97 characters; asking for 100 gives that size too.
        int radius = Math.max(4, Math.min(48, chunkRadius)); // clamp so a typo'd arg can't dump pages to log
        int step = 8;
        Constants.LOG.info("[SR-DEEPMAP] underground channel around ({},{}), one char per {} blocks", cx, cz, step);
        Constants.LOG.info("[SR-DEEPMAP] '#'=roofed channel  'o'=open channel (shallow, bracketed by banks)  'r'=open shallow water, unbracketed  '~'=deep water  '.'=solid at river level  '+'=the column you asked about");
        StringBuilder row = new StringBuilder();
        for (int dz = -radius; dz <= radius; dz++) {
            row.setLength(0);
            for (int dx = -radius; dx <= radius; dx++) {
                int wx = cx + dx * step;
                int wz = cz + dz * step;
                char c;
                // Verdict 0 is roofed, 1 is open, and anything else is solid. floorClass 2 is
                // deep, 1 is shallow and 0 is solid.
                switch (probe.verdictAt(wx, wz)) {
                    case 0:
                        c = '#';
                        break;
                    case 1: {
                        int floor = probe.floorClass(wx, wz);
                        if (floor == 2) {
                            c = '~';
                        } else if (floor == 1) {
                            boolean bracketed = false;
                            for (int axis = 0; axis < 2 && !bracketed; axis++) {
                                boolean low = false;
                                boolean high = false;
                                // Three steps of 8 blocks, so the solid floor must lie within 24
                                // blocks on each side of the cell.
                                for (int k = 1; k <= 3; k++) {
                                    int ox = axis == 0 ? k * step : 0;
                                    int oz = axis == 1 ? k * step : 0;
                                    if (probe.floorClass(wx - ox, wz - oz) == 0) low = true;
                                    if (probe.floorClass(wx + ox, wz + oz) == 0) high = true;
                                }
                                bracketed = low && high;
                            }
                            c = bracketed ? 'o' : 'r';
                        } else {
                            c = 'r';
                        }
                        break;
                    }
                    default:
                        c = '.';
                        break;
                }
                // The centre marker overrides whatever verdict the centre cell had.
                if (dx == 0 && dz == 0) c = '+';
                row.append(c);
            }
            Constants.LOG.info("[SR-DEEPMAP] {}", row);
        }
    }

    /** The cached {@link RiverFlowField} for {@code (regionX, regionZ)}, or null if none is cached. */
    private static RiverFlowField cachedField(int rx, int rz) {
        return regions.get((((long) rx) << 32) ^ (rz & 0xffffffffL));
    }

    /**
     * Bind (or re-bind) the on-disk flow-field store. The seed is written into
     * each file header so another world's currents are never served.
     */
    public static void initStore(Path fieldsFolder, long worldSeed) {
        storeDir = fieldsFolder;
        storeSeed = worldSeed;
    }

    /**
     * Load a persisted region field, or null when the store is unconfigured, the
     * file is missing, its header doesn't match (magic / format version / seed /
     * region size) or reading fails — in every such case the region simply
     * rebuilds.
     */
    private static RiverFlowField loadField(int rx, int rz) {
        Path dir = storeDir;
        if (dir == null) {
            return null;
        }
        // The file name carries the region coordinates, so regions of different sizes would share
        // names; the region-size header field keeps them apart.
        Path file = dir.resolve("f." + rx + "." + rz + ".srf");
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            // The header fields are read in written order, and the first mismatch stops reading. A
            // file from another seed or region size is treated as absent.
            if (in.readInt() != FILE_MAGIC || in.readInt() != FORMAT_VERSION
                    || in.readLong() != storeSeed || in.readInt() != resolveRegionSize()) {
                return null;
            }
            return RiverFlowField.readFrom(in);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Persist a region field to {@code <storeDir>/f.<rx>.<rz>.srf}. A no-op when
     * the store is unconfigured. The file is written to a sibling {@code .tmp}
     * and then moved over the target. Errors are logged at debug level and
     * otherwise ignored: a missed write only costs a rebuild.
     */
    private static void saveField(int rx, int rz, RiverFlowField field) {
        Path dir = storeDir;
        if (dir == null) {
            return;
        }
        try {
            Files.createDirectories(dir);
            Path file = dir.resolve("f." + rx + "." + rz + ".srf");
            Path tmp = dir.resolve("f." + rx + "." + rz + ".srf.tmp");
            // Written under the .tmp name first. A failure mid-write leaves only the .tmp file,
            // which loadField never opens.
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
                out.writeInt(FILE_MAGIC);
                out.writeInt(FORMAT_VERSION);
                out.writeLong(storeSeed);
                out.writeInt(resolveRegionSize());
                field.writeTo(out);
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            Constants.LOG.debug("Flow-field save failed for region ({}, {}): {}", rx, rz, e.toString());
        }
    }

    /**
     * Resolve region {@code (rx, rz)} from the in-memory cache, else the on-disk
     * store, else a fresh build. A fresh build is reconciled against already
     * known neighbours, saved, and then used to reconcile the neighbours after it.
     */
    private static RiverFlowField getOrBuildField(int rx, int rz, RiverFlowField.BiomeClass classOf,
                                      RiverFlowField.OrientationField orientation) {
        long key = (((long) rx) << 32) ^ (rz & 0xffffffffL);
        // An array cell, because the mapping lambda can't assign a local.
        boolean[] created = new boolean[1];
        // computeIfAbsent runs the load or build at most once per key. Other updates hitting the
        // same map bin may block for the whole build.
        RiverFlowField field = regions.computeIfAbsent(key, k -> {
            RiverFlowField built = loadField(rx, rz);
            if (built == null) {
                built = buildField(rx, rz, classOf, orientation);
                // Reconcile against neighbours before it (forward half only) so
                // the flow stays continuous across seams.
                RiverFlowField rec = built.reconciledWith(RiverFlowFields.collectNeighbourFlow(rx, rz, true));
                // reconciledWith returns the same instance when no cell changed, so an identity
                // check is enough.
                if (rec != built) {
                    Constants.LOG.debug("Flow field ({}, {}) re-signed {} cells to agree with a neighbour", rx, rz, RiverFlowField.lastReconciled);
                    built = rec;
                    // Streamlines traced against the unreconciled field are stale, so this
                    // region's area is dropped from the stream grid.
                    StreamFlowGrid.invalidateArea(rx * RiverFlowFields.resolveRegionSize(), rz * RiverFlowFields.resolveRegionSize(), RiverFlowFields.resolveRegionSize());
                }
                saveField(rx, rz, built);
                // Only a fresh build sets this. A region loaded from disk was already reconciled
                // when it was saved, so it doesn't push onto its neighbours.
                created[0] = true;
            }
            // Queued inside the mapping function so each insertion adds its key exactly once.
            regionOrder.add(k);
            return built;
        });
        // A freshly built region also pulls the neighbours after it into agreement.
        if (created[0]) {
            // Runs outside computeIfAbsent because reconcileNeighbours calls regions.put, and the
            // map forbids modifying itself from inside a mapping function.
            reconcileNeighbours(rx, rz, field);
        }
        // Bound memory: evict the oldest regions past the cap.
        while (regions.size() > MAX_CACHED_REGIONS) {
            Long oldest = regionOrder.poll();
            if (oldest == null) {
                break;
            }
            regions.remove(oldest);
        }
        return field;
    }

    /** Flow of all known neighbours of a region, for the field build.
     *  Returns null when there are none or seam agreement is off. */
    private static RiverFlowField.NeighbourFlow seamNeighbours(int rx, int rz) {
        // All eight surrounding regions, with no half-plane filter.
        return collectNeighbourFlow(rx, rz, false);
    }

    private static RiverFlowField.NeighbourFlow collectNeighbourFlow(int rx, int rz, boolean forwardOnly) {
        // With seam agreement off, no neighbour flow is gathered and neither reconciliation pass
        // changes anything.
        if (!Services.PLATFORM.riverSeamAgreement()) return null;
        RiverFlowField[] buf = new RiverFlowField[8];
        int n = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                if (dx == 0 && dz == 0) continue;
                // Forward half: the whole row dz=-1 plus (dx=-1, dz=0), four regions.
                // reconcileNeighbours takes the other four, so each pair is reconciled once from
                // each build.
                if (forwardOnly && !(dz <= 0 && (dz != 0 || dx <= 0))) continue;
                int nx = rx + dx;
                int nz = rz + dz;
                // Check the cache first, then disk.
                RiverFlowField f = regions.get((((long) nx) << 32) ^ (nz & 0xffffffffL));
                // A neighbour read from disk here is used only for this build and is not inserted
                // into the cache.
                if (f == null) f = loadField(nx, nz);
                if (f != null) buf[n++] = f;
            }
        }
        if (n == 0) return null;
        final RiverFlowField[] trimmed = Arrays.copyOf(buf, n);
        // The first neighbour in scan order (dz, then dx ascending) with a direction wins; -1
        // means no neighbour covers the block.
        return (wx, wz) -> {
            for (RiverFlowField f : trimmed) {
                int dir = f.dirAt(wx, wz);
                if (dir >= 0) return dir;
            }
            return -1;
        };
    }

    /**
     * After building region {@code (rx, rz)}, reconcile each cached neighbour
     * after it against the new field. Each corrected neighbour is re-cached,
     * saved, and its streamline area invalidated.
     */
    private static void reconcileNeighbours(int rx, int rz, RiverFlowField field) {
        if (!Services.PLATFORM.riverSeamAgreement()) return;
        RiverFlowField.NeighbourFlow meField = field::dirAt;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                // Skips the row dz=-1 and (dx<=0, dz=0), leaving (1,0) and the row dz=1.
                if (dz < 0 || (dz == 0 && dx <= 0)) continue; // forward half only — each pair once
                int nx = rx + dx, nz = rz + dz;
                // Only cached neighbours are corrected; one that is only on disk is left as it is.
                RiverFlowField nf = cachedField(nx, nz);
                if (nf == null) continue;
                RiverFlowField corrected = nf.reconciledWith(meField);
                if (corrected != nf) {
                    Constants.LOG.debug("Flow field ({}, {}) re-signed {} cells to agree with ({}, {})",
                            nx, nz, RiverFlowField.lastReconciled, rx, rz);
                    // Replaces an existing key, so regionOrder already holds it and nothing is
                    // queued.
                    regions.put((((long) nx) << 32) ^ (nz & 0xffffffffL), corrected);
                    saveField(nx, nz, corrected);
                    StreamFlowGrid.invalidateArea(nx * RiverFlowFields.resolveRegionSize(), nz * RiverFlowFields.resolveRegionSize(), RiverFlowFields.resolveRegionSize());
                }
            }
        }
    }

    /** One rounded wallclock phase of the last build, for the summary line. */
    private static String formatPhaseMs(int phase) {
        double[] ms = RiverFlowField.lastPhaseMs;
        // "?" when no build has recorded phase timings or the phase index is past the recorded
        // ones.
        return ms == null || phase >= ms.length ? "?" : String.format(Locale.ROOT, "%.0f", ms[phase]);
    }

    /** Build the field for region {@code (rx, rz)}, seeded with its known neighbours, and log a summary. */
    private static RiverFlowField buildField(int rx, int rz, RiverFlowField.BiomeClass classOf,
                                        RiverFlowField.OrientationField orientation) {
        long t0 = System.nanoTime();
        // The region origin is index times size: rx=-2 at size 512 starts at block -1024.
        RiverFlowField field = RiverFlowField.build(rx * RiverFlowFields.resolveRegionSize(), rz * RiverFlowFields.resolveRegionSize(), RiverFlowFields.resolveRegionSize(), RiverFlowFields.resolveRegionSize(),
                BAND, SPACING, 2,
                classOf, orientation, waterProbe, deepChannelProbe,
                RiverFlowFields.seamNeighbours(rx, rz));
        double buildMs = (System.nanoTime() - t0) / 1e6;
        FlowTrace.fieldBuilds.incrementAndGet();
        // The running total adds whole milliseconds, so sub-millisecond builds add 0.
        FlowTrace.fieldBuildMs.addAndGet((long) buildMs);
        StreamFlowGrid.invalidateArea(rx * RiverFlowFields.resolveRegionSize(), rz * RiverFlowFields.resolveRegionSize(), RiverFlowFields.resolveRegionSize());
        int sampledCells = RiverFlowField.lastSampled;
        int filledCells = RiverFlowField.lastCells;
        String summary = "Built river-flow field ({}, {}): {} ocean, {} river, {} flowed cells (spacing {}), {} of {} cells classified ({}%), {} ms; bridges {} ({} cells, {} rejected, {} probes); deep {} cells / {} probes (density reads this session: {} computed, {} from memo); seam {} shared cells; phases ms: classify {} / deep {} / bridge {} / flood {} / bake {} / orient {}";
        Object[] summaryArgs = {rx, rz, field.oceanCells, field.riverCells, field.flowedCells,
                SPACING, sampledCells, filledCells, filledCells == 0 ? 0 : (100 * sampledCells) / filledCells,
                String.format("%.1f", buildMs), RiverFlowField.lastBridges, RiverFlowField.lastBridgedCells,
                RiverFlowField.lastBridgeRejected, RiverFlowField.lastBridgeSamples,
                RiverFlowField.lastDeepCells, RiverFlowField.lastDeepProbes,
                DEEP_DENSITY_COMPUTED.sum(), DEEP_DENSITY_MEMO.sum(),
                RiverFlowField.lastSeamCells,
                RiverFlowFields.formatPhaseMs(0), RiverFlowFields.formatPhaseMs(1), RiverFlowFields.formatPhaseMs(2),
                RiverFlowFields.formatPhaseMs(3), RiverFlowFields.formatPhaseMs(4), RiverFlowFields.formatPhaseMs(5)};
        // Setting the pritavan.caldiag system property raises the summary from debug to
        // info.
        if (Boolean.getBoolean("pritavan.caldiag")) Constants.LOG.info(summary, summaryArgs);
        else Constants.LOG.debug(summary, summaryArgs);
        return field;
    }

    /**
     * An estimate of this cache's retained memory, as {@code {entryCount, bytes, classEntryCount,
     * classBytes}}:
     * <ul>
     *   <li><b>field</b> ({@code entryCount}, {@code bytes}) — the built {@link RiverFlowField}s, measured by
     *       {@link RiverFlowField#approxBytes()} summed across cached regions, plus their
     *       {@link #regions} hash-map node storage.</li>
     *   <li><b>classifier</b> ({@code classEntryCount}, {@code classBytes}) — the biome-wetness memos,
     *       summed across every live classifier.</li>
     * </ul>
     */
    public static long[] memoryStats() {
        long regionEntries = 0;
        long regionBytes = 0;
        for (RiverFlowField f : regions.values()) {
            regionEntries++;
            regionBytes += f.approxBytes();
        }
        // Hash-map node storage plus ~40 B per entry for node and boxed key.
        regionBytes += MemBytes.hashMapNodes(regionEntries) + regionEntries * 40L;
        long classEntries = 0;
        for (WeakReference<ConcurrentHashMap<Long, Byte>> ref : classCaches) {
            ConcurrentHashMap<Long, Byte> m = ref.get();
            if (m != null) classEntries += m.size();
        }
        // Same per-entry estimate for the memo maps.
        long classBytes = MemBytes.hashMapNodes(classEntries) + classEntries * 40L;
        return new long[]{regionEntries, regionBytes, classEntries, classBytes};
    }

    /** The wetness classifier for a level, created on first use. */
    public static RiverFlowField.BiomeClass classifierFor(class_3218 level) {
        return classifiers.computeIfAbsent(level, RiverFlowFields::createClassifier);
    }

    /**
     * A wetness classifier from the level's biome source: 2 for ocean biomes,
     * 1 for river biomes, 0 otherwise, sampled per 4×4 biome column at sea level.
     * Results are memoized in a per-thread slot table backed by a shared map; the
     * shared map is cleared once it grows past {@link #MAX_CLASSIFIED_ENTRIES}
     * and is registered for {@link #memoryStats()}.
     */
    private static RiverFlowField.BiomeClass createClassifier(class_3218 level) {
        class_2794 gen = level.method_14178().method_12129();
        class_7138 noiseCfg = level.method_14178().method_41248();
        class_1966 biomes = gen.method_12098();
        class_6544.class_6552 climate = noiseCfg.method_42371();
        int seaLevelQuart = class_5742.method_33100(gen.method_16398());
        ConcurrentHashMap<Long, Byte> classified = new ConcurrentHashMap<>();
        // Register for memory accounting as a weak ref; prune collected slots so the list stays bounded.
        classCaches.removeIf(ref -> ref.get() == null);
        classCaches.add(new WeakReference<>(classified));
        AtomicInteger classifies = new AtomicInteger();
        // Per-thread direct-mapped slot table in front of the shared map.
        int slotBits = 13;
        int mask = (1 << slotBits) - 1;
        // Long.MIN_VALUE marks an empty slot. A real key can't equal it, because wx>>2 stays
        // within ±2^29.
        ThreadLocal<long[]> tlKeys = ThreadLocal.withInitial(() -> { long[] keys = new long[1 << slotBits]; Arrays.fill(keys, Long.MIN_VALUE); return keys; });
        ThreadLocal<byte[]> tlVals = ThreadLocal.withInitial(() -> new byte[1 << slotBits]);
        return (wx, wz) -> {
            // Arithmetic shift floors, so wx=-1 maps to column -1 and wx=0..3 share column 0.
            int bx = wx >> 2, bz = wz >> 2;
            long key = (((long) bx) << 32) ^ (bz & 0xffffffffL);
            long[] keys = tlKeys.get();
            byte[] vals = tlVals.get();
            // Folds the high and low halves so both coordinates spread across slots.
            int idx = (int) (key ^ (key >>> 32)) & mask;
            // Direct-mapped: a colliding column overwrites the slot, which costs only a later
            // miss.
            if (keys[idx] == key) return vals[idx]; // thread-local hit
            Byte hit = classified.get(key);
            if (hit != null) { vals[idx] = hit; keys[idx] = key; return hit; } // shared-memo hit primes this thread's slot
            class_6880<class_1959> b = biomes.method_38109(bx, seaLevelQuart, bz, climate);
            byte result;
            if (b.method_40220(class_6908.field_36509)) {
                result = 2;                                                  // ocean
            } else if (b.method_40220(class_6908.field_36511)
                    || b.method_40225(class_1972.field_9438)
                    || b.method_40225(class_1972.field_9463)) {
                result = 1;                                                  // river
            } else {
                result = 0;
            }
            vals[idx] = result;
            keys[idx] = key;
            // Only new insertions are counted, and size() is checked once every 4096 of them, so
            // the map can pass the cap by up to 4095 entries. Clearing leaves every thread's slot
            // table intact.
            if (classified.putIfAbsent(key, result) == null && (classifies.incrementAndGet() & 0xfff) == 0 && classified.size() > MAX_CLASSIFIED_ENTRIES) classified.clear(); // bound the shared memo
            return result;
        };
    }

    public static void unloadLevel(class_3218 level) {
        // The classifier's memo stays counted by memoryStats until nothing else holds it and the
        // weak ref clears.
        classifiers.remove(level);
    }

    /**
     * An orientation source sampling the level's noise router at sea level, or
     * null when the generator isn't a noise generator or the router can't be read.
     */
    public static RiverFlowField.OrientationField orientationFor(class_3218 level) {
        class_2794 gen = level.method_14178().method_12129();
        // For any other generator type this returns null.
        if (!(gen instanceof class_3754)) {
            return null;
        }
        class_6910 density;
        try {
            density = level.method_14178().method_41248().method_42370().comp_484();
        } catch (Throwable e) {
            return null;
        }
        int seaLevel = gen.method_16398();
        // The sample height is fixed at sea level, so this is a 2D field in x and z.
        return (wx, wz) -> density.method_40464(new class_6910.class_6914(wx, seaLevel, wz));
    }

    /** The region size in blocks. */
    public static int regionSize() {
        return RiverFlowFields.resolveRegionSize();
    }

    /** Non-blocking: is the field for the region covering {@code (wx, wz)} already cached? */
    public static boolean isRegionReady(int wx, int wz) {
        // Same packing as the regions keys, so this is a plain lookup that never builds.
        long key = (((long) Math.floorDiv(wx, RiverFlowFields.resolveRegionSize())) << 32)
                ^ (Math.floorDiv(wz, RiverFlowFields.resolveRegionSize()) & 0xffffffffL);
        return regions.containsKey(key);
    }

    public static void ensureRegion(RiverFlowField.BiomeClass classOf, RiverFlowField.OrientationField orientation,
            int wx, int wz) {
        // May block the caller for a full load or build when the region isn't cached.
        getOrBuildField(Math.floorDiv(wx, RiverFlowFields.resolveRegionSize()), Math.floorDiv(wz, RiverFlowFields.resolveRegionSize()), classOf, orientation);
    }

    /**
     * The key of the region whose field serves {@code (wx, wz)} — the same region
     * {@link #dirAt}/{@link #flowRadAt}/{@link #bridgedNear} read — so a caller can
     * tell whether two columns read the same field.
     */
    public static long owningRegionKey(int wx, int wz) {
        int rx = Math.floorDiv(wx, RiverFlowFields.resolveRegionSize());
        int rz = Math.floorDiv(wz, RiverFlowFields.resolveRegionSize());
        return (((long) rx) << 32) ^ (rz & 0xffffffffL);
    }


    /**
     * SR-FLOWMAP: a compass dump of the cached flow directions. Read-only: samples
     * cells at the field's spacing, never builds anything. One char per cell, rows
     * by dz then columns by dx (so it prints like a map with N up). Characters:
     * {@code EeSsWwNn} for the eight directions, {@code .} for no current, and
     * {@code #} where a neighbour flows straight back into the cell (±1 step).
     */
    public static void flowMap(int cx, int cz, int chunkRadius) {
        int radius = Math.max(4, Math.min(48, chunkRadius)); // clamp so a typo'd arg can't dump pages to log
        int gx0 = Math.floorDiv(cx, RiverFlowFields.resolveRegionSize()), gz0 = Math.floorDiv(cz, RiverFlowFields.resolveRegionSize());
        RiverFlowField f = cachedField(gx0, gz0);
        if (f == null) {
            Constants.LOG.info("[SR-FLOWMAP] no river-current field built yet around ({},{}) -- it builds in the background; try again in a moment.", cx, cz);
            return;
        }
        Constants.LOG.info("[SR-FLOWMAP] river currents around ({},{}), one char per {} blocks, region size {}", cx, cz, f.spacing(), RiverFlowFields.resolveRegionSize());
        Constants.LOG.info("[SR-FLOWMAP] E=east e=SE S=south s=SW W=west w=NW N=north n=NE  '.'=no current  UPPERCASE-X marks a cell a neighbour flows straight back into (a split/collision)");
        final String CH = "EeSsWwNn";
        // Index order matches CH, with +z as south: 0 is E (1,0), 1 is SE (1,1), 2 is S (0,1), and
        // so on round to 7, which is NE (1,-1).
        final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
        final int[] DZ = {0, 1, 1, 1, 0, -1, -1, -1};
        for (int dz = -radius; dz <= radius; dz++) {
            StringBuilder row = new StringBuilder();
            for (int dx = -radius; dx <= radius; dx++) {
                int wx = cx + dx * f.spacing(), wz = cz + dz * f.spacing();
                int d = f.dirAt(wx, wz);
                if (d < 0) { row.append('.'); continue; }
                boolean conv = false; // a neighbour flowing straight back into us
                for (int i = 0; i < 8; i++) {
                    int nd = f.dirAt(wx + DX[i] * f.spacing(), wz + DZ[i] * f.spacing());
                    // The neighbour's direction is any opposite heading (135 to 225 degrees away),
                    // whatever side it sits on. With d=0 (E), nd=4 (W) gives dd=4, and with d=6,
                    // nd=1 gives (1-6)&7=3.
                    if (nd >= 0) { int dd = (nd - d) & 7; if (dd >= 3 && dd <= 5) { conv = true; break; } }
                }
                row.append(conv ? '#' : CH.charAt(d));
            }
            Constants.LOG.info("[SR-FLOWMAP] {}", row);
        }
    }

    /**
     * cachedRegionSize and classCaches are left as they are; memos drop out as their classifiers
     * are collected.
     */
    public static void clear() {
        regions.clear();
        regionOrder.clear();
        classifiers.clear();
        waterProbe = null;
        deepChannelProbe = null;
        storeDir = null; // storeSeed unused once the dir is null (loadField/saveField bail on it)
    }

}
