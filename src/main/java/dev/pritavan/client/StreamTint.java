package dev.pritavan.client;

import dev.pritavan.core.math.Hashing;

import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Client-side bilinear tinting of the {@code stream} biome.
 *
 * <p>Each 8-block cell of our biome takes its colour from the nearest biome that is not ours,
 * found by walking rings of the per-chunk node map ({@link #onChunkArrived}). The four cells
 * around a position are then blended bilinearly.
 *
 * <p>A lookup that found nothing while some nodes were still missing is cached as
 * {@link #INCOMPLETE}; its section is queued in {@link #RETRY} and {@link #clientTick()}
 * re-renders it later so the lookup can be repeated.
 */
public final class StreamTint {

    public static final class_5321<class_1959> STREAM_BIOME = class_5321.method_29179(class_7924.field_41236,
            class_2960.method_60655("pritavan", "stream"));

    /** A cell spans this many blocks. */
    private static final int GRID = 8;
    private static final int MAX_RINGS = 6;
    // How far the node spiral walks, in cells (24 cells ~ 192 blocks), before giving up
    // and shading as plain stream.
    private static final int COARSE_RINGS = 24;
    private static final int MAX_ENTRIES = 1 << 15; // cache size limit: flushed whole rather than unbounded

    public enum Kind { WATER, GRASS, FOLIAGE }

    /** Mixed 64-bit key of a grid cell. */
    private static long cellKey(int gx, int gz) {
        // The mask keeps a negative gz from sign-extending over gx: unmasked, gz = -1 would set
        // all 64 bits and every gx would give the same key.
        return Hashing.mix(((long) gx << 32) ^ (gz & 0xFFFFFFFFL));
    }

    /**
     * Three kinds of value share the map:
     * <ul>
     * <li>a real biome — the blend sample;</li>
     * <li>{@link #NO_LAND} means we looked and found nothing — shade as plain stream;</li>
     * <li>{@link #INCOMPLETE} means nothing was found but some probed nodes were missing —
     *     re-queried later via {@link #RETRY};</li>
     * </ul>
     */
    private static final ConcurrentHashMap<Long, Object> CACHE = new ConcurrentHashMap<Long, Object>();
    /**
     * Sentinels are compared by identity and never leave this class.
     */
    private static final Object NO_LAND = new Object();
    private static final Object INCOMPLETE = new Object();

    /** Our registered biome instance, cached per level. */
    private static volatile net.minecraft.class_1959 oursInstance;
    private static volatile Object oursLevel;

    private StreamTint() {}

    /** Reset the cache, the node map, the retry queue and the cached biome instance. */
    public static void clear() {
        CACHE.clear();
        NODES.clear();
        RETRY.clear();
        oursInstance = null;
        oursLevel = null;
    }

    /**
     * Wraps a colour resolver so that our biome is blended from the nearest land biomes;
     * every other biome goes to the delegate.
     */
    public static net.minecraft.class_6539 wrap(final net.minecraft.class_6539 delegate, final Kind kind) {
        // No delegate means no wrapped resolver.
        if (delegate == null) return null;
        return (biome, x, z) -> {
            net.minecraft.class_638 level = net.minecraft.class_310.method_1551().field_1687;
            // Compared by identity; if our biome is not registered, ourBiome gives null and every
            // biome goes to the delegate.
            if (level == null || biome != ourBiome(level)) {
                return delegate.getColor(biome, x, z);
            }
            // floor rather than a cast so negative coordinates land in the cell below.
            int xi = (int) Math.floor(x), zi = (int) Math.floor(z);
            int gx = Math.floorDiv(xi, GRID), gz = Math.floorDiv(zi, GRID);
            // Blend centred on node positions (cell centre + 4).
            double fx = (x - (gx * GRID + (double) (GRID / 2))) / GRID;
            double fz = (z - (gz * GRID + (double) (GRID / 2))) / GRID;
            int x0 = fx < 0 ? gx - 1 : gx;
            int z0 = fz < 0 ? gz - 1 : gz;
            double tx = fx < 0 ? fx + 1 : fx, tz = fz < 0 ? fz + 1 : fz;

            int c00 = cellColor(level, biome, kind, x0, z0, x, z);
            int c10 = cellColor(level, biome, kind, x0 + 1, z0, x, z);
            int c01 = cellColor(level, biome, kind, x0, z0 + 1, x, z);
            int c11 = cellColor(level, biome, kind, x0 + 1, z0 + 1, x, z);
            // Skips the blend, and its rounding, when all four cells agree.
            if (c00 == c10 && c00 == c01 && c00 == c11) return c00; // the common interior case
            return lerp2(c00, c10, c01, c11, tx, tz);
        };
    }

    /**
     * Debug: log an ASCII map of the cached cell tints around the player, with a legend of the
     * biomes found and samples of cells that would resolve differently now.
     */
    public static void debugMap() {
        net.minecraft.class_638 level = net.minecraft.class_310.method_1551().field_1687;
        net.minecraft.class_746 player = net.minecraft.class_310.method_1551().field_1724;
        if (level == null || player == null) return;
        int pgx = Math.floorDiv((int) player.method_23317(), GRID);
        int pgz = Math.floorDiv((int) player.method_23321(), GRID);

        net.minecraft.class_1959 ours = ourBiome(level);
        dev.pritavan.Constants.LOG.info("[SR-TINTCLIENT] around cell ({},{}) oursRegistered={} cache={} retryBacklog={}",
                pgx, pgz, ours != null, CACHE.size(), RETRY.size());
        StringBuilder samples = new StringBuilder();

        // legend: assign letters per-biome so the map is compact
        LinkedHashMap<net.minecraft.class_1959, Character> letters = new LinkedHashMap<>();
        for (int gz = pgz - 3; gz <= pgz + 3; gz++) {
            StringBuilder row = new StringBuilder();
            for (int gx = pgx - 3; gx <= pgx + 3; gx++) {
                long key = cellKey(gx, gz);
                Object hit = CACHE.get(key);
                char c;
                if (hit == null) c = '.';
                else if (hit == NO_LAND) c = 'N';
                else if (hit == INCOMPLETE) c = 'i';
                else {
                    net.minecraft.class_1959 b = (net.minecraft.class_1959) hit;
                    Character known = letters.get(b);
                    // Letters wrap after 26 biomes, so a letter can stand for more than one biome.
                    if (known == null) { known = (char) ('a' + (letters.size() % 26)); letters.put(b, known); }
                    c = known;
                }
                // Re-check '.' and 'N' cells whose own biome is ours: would the node spiral find land now?
                // Distinguishes "stale (would fix itself)" from "never tinted".
                if (c == '.' || c == 'N') {
                    int cx = gx * GRID + 4, cz = gz * GRID + 4;
                    int y = level.method_8624(net.minecraft.class_2902.class_2903.field_13197, cx, cz) - 1;
                    net.minecraft.class_2338 cellPos = new net.minecraft.class_2338(cx, y, cz);
                    boolean cellIsOurs = level.method_23753(cellPos).comp_349() == ours;
                    if (cellIsOurs) {
                        boolean[] inc = new boolean[]{false};
                        net.minecraft.class_1959 found = nodeSpiral(gx, gz, inc);
                        // R: cached NO_LAND that would now find land; f: uncached and would find
                        // land.
                        c = found != null ? (c == 'N' ? 'R' : 'f') : (inc[0] ? 'i' : 'N');
                        if (samples.length() < 700) {
                            samples.append(String.format(" (%d,%d %c y=%d found=%s inc=%b)", cx, cz, c, y, found == null ? "-" : (found.toString().hashCode() % 1000), inc[0]));
                        }
                    }
                }
                row.append(c);
            }
            dev.pritavan.Constants.LOG.info("[SR-TINTCLIENT]   {}", row);
        }
        // legend lines: letter -> biome id + water colour + grass colour
        net.minecraft.class_2378<net.minecraft.class_1959> reg =
                level.method_30349().method_46759(net.minecraft.class_7924.field_41236).orElse(null);
        for (java.util.Map.Entry<net.minecraft.class_1959, Character> e : letters.entrySet()) {
            String name = reg != null ? String.valueOf(reg.method_10221(e.getKey())) : "?";
            dev.pritavan.Constants.LOG.info("[SR-TINTCLIENT] legend {} = {} water=#{} grass=#{}",
                    e.getValue(), name, Integer.toHexString(e.getKey().method_8687()), Integer.toHexString(e.getKey().method_8711(0, 0)));
        }
        if (ours != null) {
            dev.pritavan.Constants.LOG.info("[SR-TINTCLIENT] ours registered water=#{} (the fallback blue)", Integer.toHexString(ours.method_8687()));
        }
        dev.pritavan.Constants.LOG.info("[SR-TINTCLIENT] other: N=cached-noland(FALLBACK BLUE) R=stale-noland-would-fix f=uncached-would-find i=incomplete(unloaded) .=dry/never-queried; samples:{}", samples);
    }

    /**
     * The tint colour of one cell: the colour of the nearest biome that is not ours around its
     * centre, or our own colour where none is found.
     */
    private static int cellColor(net.minecraft.class_638 level, net.minecraft.class_1959 self, Kind kind, int gx, int gz, double x, double z) {
        net.minecraft.class_1959 land = landBiomeAt(level, gx * GRID + (GRID / 2), gz * GRID + (GRID / 2));
        net.minecraft.class_1959 src = land != null ? land : self;
        return switch (kind) {
            case WATER -> src.method_8687();
            // Grass keeps the requested position, not the cell centre, so the source biome's own
            // variation across x and z survives.
            case GRASS -> src.method_8711(x, z);
            case FOLIAGE -> src.method_8698();
        };
    }

    /** Bilinear blend of four packed RGB ints. */
    private static int lerp2(int c00, int c10, int c01, int c11, double tx, double tz) {
        int r = lerpChannel(c00, 16, c10, c01, c11, tx, tz);
        int g = lerpChannel(c00, 8, c10, c01, c11, tx, tz);
        int b = lerpChannel(c00, 0, c10, c01, c11, tx, tz);
        // Channels only fill the low 24 bits; the top byte is always zero.
        return (r << 16) | (g << 8) | b;
    }

    private static int lerpChannel(int c00, int shift, int c10, int c01, int c11, double tx, double tz) {
        double a = ((c00 >> shift) & 0xFF) * (1 - tx) + ((c10 >> shift) & 0xFF) * tx;
        double b = ((c01 >> shift) & 0xFF) * (1 - tx) + ((c11 >> shift) & 0xFF) * tx;
        int v = (int) Math.round(a * (1 - tz) + b * tz);
        // Keeps the rounded value within 0..255.
        return v < 0 ? 0 : Math.min(v, 255);
    }

    private static net.minecraft.class_1959 ourBiome(net.minecraft.class_638 level) {
        // Re-resolved whenever the level instance changes, by identity.
        if (oursLevel != level) {
            oursInstance = level.method_30349().method_46759(net.minecraft.class_7924.field_41236)
                    .flatMap(reg -> reg.method_31189(STREAM_BIOME)).orElse(null);
            oursLevel = level;
        }
        return oursInstance;
    }

    /** Node map: 8-block cell key -> surface biome recorded when its chunk arrived. */
    private static final ConcurrentHashMap<Long, net.minecraft.class_1959> NODES = new ConcurrentHashMap<Long, net.minecraft.class_1959>();
    private static final int NODE_MAX_ENTRIES = 1 << 18;
    private static volatile Object nodesLevel;

    /**
     * Snapshot one chunk's per-8-block-node biomes into {@link #NODES}. Node
     * {@code (nx,nz)} (nx,nz in 0..1) of a chunk is sampled at the surface of block
     * {@code (min_x + nx*8 + 4, min_z + nz*8 + 4)}.
     */
    public static void onChunkArrived(net.minecraft.class_2818 chunk) {
        Object lvl = chunk.method_12200();
        // Keys carry no level, so a new level clears the nodes, cached tints and retry queue
        // together.
        if (nodesLevel != lvl) { nodesLevel = lvl; NODES.clear(); CACHE.clear(); RETRY.clear(); }
        // Flushed whole; lookups made before chunks arrive again see gaps and become INCOMPLETE.
        if (NODES.size() > NODE_MAX_ENTRIES) NODES.clear();
        int minX = chunk.method_12004().method_8326(), minZ = chunk.method_12004().method_8328();
        // A 16-block chunk holds 2 x 2 cells of 8, one node per cell centre.
        for (int nx = 0; nx < 2; nx++) for (int nz = 0; nz < 2; nz++) {
            int wx = minX + nx * GRID + GRID / 2, wz = minZ + nz * GRID + GRID / 2;
            // minX is a multiple of 16, so wx & 15 is the in-chunk offset nx*8 + 4.
            int y = chunk.method_12005(net.minecraft.class_2902.class_2903.field_13197, wx & 15, wz & 15);
            // Shifting by 2 gives coordinates in 4-block units.
            net.minecraft.class_1959 b = chunk.method_16359(wx >> 2, y >> 2, wz >> 2).comp_349();
            NODES.put(cellKey(Math.floorDiv(wx, GRID), Math.floorDiv(wz, GRID)), b);
        }
    }

    /**
     * The nearest biome that is not ours around the cell containing {@code (x, z)}, cached per
     * cell; {@code null} when none was found. When nothing was found but some nodes were
     * missing, the cell is cached as {@link #INCOMPLETE} and its section is queued in
     * {@link #RETRY}.
     */
    private static net.minecraft.class_1959 landBiomeAt(net.minecraft.class_638 level, int x, int z) {
        int gx = Math.floorDiv(x, GRID), gz = Math.floorDiv(z, GRID);
        long key = cellKey(gx, gz);
        Object hit = CACHE.get(key);
        if (hit != null) {
            // Every colour request for an INCOMPLETE cell queues its section again; the set
            // collapses duplicates.
            if (hit == INCOMPLETE) {
                // Nodes were missing when we last asked; queue the section for a re-render.
                int y = level.method_8624(net.minecraft.class_2902.class_2903.field_13197, x, z);
                // Block coordinates shifted by 4 give section coordinates; y comes from the
                // surface height at the cell centre.
                RETRY.add(net.minecraft.class_4076.method_18685(x >> 4, y >> 4, z >> 4));
                return null;
            }
            return hit == NO_LAND ? null : (net.minecraft.class_1959) hit;
        }
        if (CACHE.size() > MAX_ENTRIES) CACHE.clear();

        boolean[] incomplete = new boolean[]{false};
        net.minecraft.class_1959 found = nodeSpiral(gx, gz, incomplete);
        // A biome found while nearer nodes were missing is still cached as final; only an empty
        // result with gaps becomes INCOMPLETE.
        if (found == null && incomplete[0]) {
            // Found nothing but some nodes were missing — could resolve with more data.
            CACHE.put(key, INCOMPLETE);
            int y = level.method_8624(net.minecraft.class_2902.class_2903.field_13197, x, z);
            RETRY.add(net.minecraft.class_4076.method_18685(x >> 4, y >> 4, z >> 4));
        } else {
            // NO_LAND is stored only when every probed node was present and ours.
            CACHE.put(key, found == null ? NO_LAND : found);
        }
        return found;
    }

    /**
     * Walk square rings of the node map around cell (gx,gz), out to {@link #COARSE_RINGS}, and
     * return the first biome that is not ours. Sets {@code incomplete[0]} if any probed node is
     * absent from {@link #NODES}.
     */
    private static net.minecraft.class_1959 nodeSpiral(int gx, int gz, boolean[] incomplete) {
        // While the registry lookup gives null, every recorded node differs from it, so the first
        // present node is returned.
        net.minecraft.class_1959 ours = oursInstance;
        // Ring 0 is the cell's own node, so a cell whose own biome is not ours keeps it. Ring r
        // probes 4*(2r+1) keys (corners twice); rings 0 to 24 are 2500 probes, reaching 192 blocks out.
        for (int ring = 0; ring <= COARSE_RINGS; ring++) {
            // The first biome in scan order that is not ours wins, so the result is nearest by
            // ring, not by true distance.
            for (int i = -ring; i <= ring; i++) {
                long[] keys = {
                    cellKey(gx + i, gz - ring), cellKey(gx + i, gz + ring),
                    cellKey(gx - ring, gz + i), cellKey(gx + ring, gz + i)
                };
                for (long nk : keys) {
                    net.minecraft.class_1959 b = NODES.get(nk);
                    // A missing node only flags the walk; the search goes on so a farther node can
                    // still answer.
                    if (b == null) incomplete[0] = true;
                    else if (b != ours) return b;
                }
            }
        }
        return null;
    }

    // -- Incomplete-blend retry ---------------------------------------------

    /** Packed section positions of {@link #INCOMPLETE} cells, re-rendered from {@link #clientTick()}. */
    private static final java.util.Set<Long> RETRY = java.util.concurrent.ConcurrentHashMap.newKeySet();
    private static int retryTicks;

    /**
     * Every 40 ticks, drop the {@link #INCOMPLETE} cache entries and mark queued sections for
     * re-render so their cells are looked up again. Only runs when there is something to retry.
     */
    public static void clientTick() {
        // The counter advances on every call; the first pass runs on the 40th.
        if (++retryTicks % 40 != 0) return; // every 40 ticks (~2 s)
        if (RETRY.isEmpty()) return;
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        // Without a level or renderer the queue is dropped, not kept.
        if (mc.field_1687 == null || mc.field_1769 == null) { RETRY.clear(); return; }

        // Drop every INCOMPLETE entry so those cells are looked up afresh.
        CACHE.values().removeIf(v -> v == INCOMPLETE);

        int budget = 64; // dirty at most 64 sections per retry tick; the rest go next time
        java.util.Iterator<Long> it = RETRY.iterator();
        // At most 64 sections per pass; the rest stay queued for the next one.
        while (it.hasNext() && budget-- > 0) {
            // Removed before dirtying, so a lookup that is still incomplete during the re-render
            // queues the section again.
            long s = it.next(); it.remove();
            int sx = net.minecraft.class_4076.method_18686(s);
            int sy = net.minecraft.class_4076.method_18689(s);
            int sz = net.minecraft.class_4076.method_18690(s);
            mc.field_1687.method_23782(new net.minecraft.class_1923(sx, sz));
            mc.field_1769.method_8571(sx, sy, sz);
        }
    }
}
