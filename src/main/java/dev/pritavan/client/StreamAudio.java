/*
 * Builds client-side water ambience from two inputs: the flowing-water columns around the player,
 * and a map of waterfall drop points. On every fifth call, tick recomputes a target volume and
 * position for each of eleven fixed voice slots. Slots 0–3 are flat stream, 4–6 broken stream, 7–9
 * waterfall and 10 is the roar, and target, at, VOICES and IDS all share that indexing. On every
 * call, drive hands those targets to looping Voice instances, and each Voice slews its own volume
 * toward its target. stopAll resets the voices, the roar smoothing and the height cache when the
 * level changes or the ambience is off.
 */
package dev.pritavan.client;

import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.StreamFlowGrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client-side water ambience.
 *
 * <p>Stream voices are placed over wetted flowing columns near the player,
 * split into a <em>flat</em> (calm) and a <em>broken</em> (turbulent) kind by
 * how much neighbouring flow directions disagree. Each emitter's loudness
 * comes from how many columns of its kind lie around it.</p>
 *
 * <p>Waterfall voices are placed over clusters of drop points ("feet"); the
 * smoothed total drop energy drives an extra roar at the biggest fall.</p>
 */
public final class StreamAudio {

    /**
     * Radius in blocks of the circular scan around the player; the square scan grid is 2*40+1 = 81
     * cells wide, 6561 cells in all.
     */
    private static final int SCAN_R = 40;
    /**
     * A wet cell becomes broken when the dot product of its flow vector with any wet neighbour's
     * falls below this.
     */
    private static final double BROKEN_COS = 0.5;
    /** Blocks — minimum spacing between emitters of one kind. */
    private static final double EMITTER_SPACING = 13.0;
    /**
     * Radius in scan cells of the count taken around an emitter; LOCAL_REF is the count that maps
     * to amount 1.0, so 45 matching cells give 1.0 and 90 give 2.0.
     */
    private static final double LOCAL_R = 9.0;
    private static final double LOCAL_REF = 45.0;

    /**
     * These counts fix the slot layout, so changing one shifts every later base index and must
     * match IDS.
     */
    private static final int GENTLE_VOICES = 4;
    private static final int BROKEN_VOICES = 3;
    /**
     * Each pair is the base volume at full presence and the hard cap that decibelLevel never
     * exceeds.
     */
    private static final double GENTLE_VOL = 0.10;
    private static final double GENTLE_MAX_VOL = 0.25;
    private static final double BROKEN_VOL = 0.35;
    private static final double BROKEN_MAX_VOL = 0.75;
    /**
     * Amounts below this scale the stream volume linearly down toward zero.
     */
    private static final double STREAM_PRESENCE = 0.5;
    /**
     * HOLD is the horizontal-plus-slack distance of full volume, and GONE is where linearFade
     * reaches zero.
     */
    private static final double GENTLE_HOLD = 4.0;
    private static final double GENTLE_GONE = 24.0;
    private static final double BROKEN_HOLD = 6.0;
    private static final double BROKEN_GONE = 32.0;
    /** Vertical distance is forgiven this much before it counts. */
    private static final double V_SLACK = 10.0;
    /** Blocks — drops closer than this are one fall. */
    private static final double LINK_DIST = 6.0;
    /** Cap on drops considered per update. */
    private static final int MAX_FEET = 256;

    // Waterfalls: drops clustered by distance, one voice per loudest cluster.
    private static final int WF_VOICES = 3;
    private static final double WF_HOLD = 12.0;
    private static final double WF_GONE = 64.0;
    /**
     * A cluster's weight divided by this is its loudness amount; the total weight divided by it
     * also feeds the roar smoothing.
     */
    private static final double WF_ENERGY_REF = 8.0;
    private static final double WF_BASE = 0.30;
    private static final double WF_MAX_VOL = 0.55;
    private static final double WF_PRESENCE = 0.4;
    /**
     * Subtracted from the smoothed roar drive, so the roar only sounds once that drive exceeds
     * 0.8.
     */
    private static final double ROAR_THRESHOLD = 0.80;
    private static final double ROAR_BASE = 0.32;
    private static final double ROAR_MAX_VOL = 1.0;
    private static final double ROAR_PRESENCE = 1.0;
    private static final double ROAR_FAR_HOLD = 20.0;
    private static final double ROAR_FAR_GONE = 96.0;

    /**
     * 1.5 dB per doubling gives an amplitude factor of 10^(1.5/20), about 1.189, for each doubling
     * of an amount above 1.
     */
    private static final double DB_PER_DOUBLE = 1.5;
    private static final double LN2 = Math.log(2.0);

    /**
     * Each update moves smRoar 30% of the way toward its new value.
     */
    private static final double SMOOTH = 0.3;
    private static final double POS_SMOOTH = 0.12;
    /**
     * A Voice that is not dying stops itself after this many consecutive quiet ticks.
     */
    private static final int SILENT_GRACE_TICKS = 60;
    private static final int TICKS_PER_UPDATE = 5;

    /**
     * Largest volume change per Voice tick; rising from 0 to 0.75 takes 19 ticks. AUDIBLE is the
     * floor below which voices are skipped, not started or snapped to zero.
     */
    private static final float SLEW = 0.04F;
    private static final float AUDIBLE = 0.008F;

    /**
     * One entry per slot in slot order; the repeated ids let each slot run its own independent
     * sound instance.
     */
    private static final class_2960[] IDS = {
            rl("stream_gentle"), rl("stream_gentle"), rl("stream_gentle"), rl("stream_gentle"),
            rl("stream_small"),  rl("stream_small"),  rl("stream_small"),
            rl("waterfall_large_close"), rl("waterfall_large_close"), rl("waterfall_large_close"),
            rl("waterfall_roar_close"),
    };
    /**
     * Base indices follow from the voice counts: flat 0, broken 4, waterfall 7, and the roar takes
     * the last slot, 10.
     */
    private static final int GENTLE_BASE_IDX = 0, BROKEN_BASE_IDX = GENTLE_VOICES;
    private static final int WF_BASE_IDX = BROKEN_BASE_IDX + BROKEN_VOICES, ROAR = 10;

    /**
     * Builds an identifier in the "pritavan" namespace.
     */
    private static class_2960 rl(String path) {
        return class_2960.method_60655("pritavan", path);
    }

    /**
     * Parallel per-slot arrays: the live sound, the volume wanted by the last recompute, and its
     * x, y, z position.
     */
    private static final Voice[] VOICES = new Voice[IDS.length];
    private static final float[] target = new float[IDS.length];
    private static final double[][] at = new double[IDS.length][3];

    /** Wetted cell indices into the scan grid, reused every update. */
    private static final int[] wetIdx = new int[(2 * SCAN_R + 1) * (2 * SCAN_R + 1)];

    /** Surface height under an emitter spot, cached across updates. */
    private static final HashMap<Long, Double> heightCache = new HashMap<>();

    /**
     * tickCounter paces recompute; lastLevel detects a level change; smRoar holds the smoothed
     * waterfall drive across updates.
     */
    private static int tickCounter;
    private static class_638 lastLevel;
    private static double smRoar;

    /**
     * Kept only for debugSummary.
     */
    private static Map<Long, long[]> lastFeet;
    private static double lastMaster;
    private static double lastRoar;
    private static int lastFlat, lastBroken;

    private StreamAudio() {}

    /**
     * Entry point, run once per client tick, with feet mapping packed block positions to arrays
     * whose element 0 is the drop weight.
     */
    public static void tick(class_638 level, class_746 player,
                            Map<Long, long[]> feet, boolean enabled, double masterVolume) {
        lastFeet = feet;
        lastMaster = masterVolume;
        // Masks are keyed by chunk coordinates only, so they are dropped when the level object
        // changes.
        if (level != lastLevel) {
            stopAll();
            lastLevel = level;
            WET.clear();
        }
        // While disabled, stopAll runs on every call and recompute never does.
        if (!enabled || masterVolume <= 0.0) {
            stopAll();
            return;
        }
        // Targets are recomputed every TICKS_PER_UPDATE ticks and held in between, while drive
        // runs every tick so voices keep slewing.
        if (++tickCounter >= TICKS_PER_UPDATE) {
            tickCounter = 0;
            recompute(level, player, feet, masterVolume);
        }
        for (int i = 0; i < VOICES.length; i++) drive(i);
    }

    private static void recompute(class_638 level, class_746 player,
                                  Map<Long, long[]> feet, double master) {
        // Slots not placed in this update keep a zero target and fade out.
        Arrays.fill(target, 0.0F);
        double px = player.method_23317(), py = player.method_23318(), pz = player.method_23321();

        streamLayer(level, px, py, pz, master);
        fallComponents(feet, px, py, pz, master);
    }

    // ======================================================================
    // Stream layer. Flow directions are read from the client's mirrored
    // grids; emitters are picked greedily over a side x side scan grid.
    // ======================================================================

    /** Bit per column: wet, and open above. */
    private static final HashMap<Long, long[]> WET = new HashMap<>();
    /** Rotates which chunk may rebuild a stale mask this update. */
    private static int wetCursor;
    private static final int WET_MAX_AGE = 120;
    /** How far below the motion-blocking surface water is searched. */
    private static final int CANOPY_REACH = 24;

    /** Per-chunk 16x16 mask of grid columns whose top water has air above it;
     *  element 4 holds the build time. A stale mask is only rebuilt when
     *  {@code allowRefresh} is set, otherwise the old one is kept. */
    private static long[] wetMask(class_638 level, int cx, int cz, long now, boolean allowRefresh,
                                  byte[] grid) {
        // Packs cx into the high 32 bits and cz into the low 32, because & binds tighter than ^.
        // For example, cx=1 and cz=-1 give 0x1_FFFFFFFF.
        long key = (long) cx << 32 ^ cz & 0xFFFFFFFFL;
        long[] m = WET.get(key);
        // A mask is stale when it is missing or when more than WET_MAX_AGE has passed on the now
        // value since it was built.
        boolean stale = m == null || now - m[4] > WET_MAX_AGE;
        if (!stale) return m;
        // A stale mask outside the refresh slot is reused as is; a missing mask is always built.
        if (!allowRefresh && m != null) return m;
        // When this chunk check fails, the cached mask is removed and null tells the caller to
        // skip the chunk.
        if (!level.method_8393(cx, cz)) {
            WET.remove(key);
            return null;
        }

        // Words 0–3 hold the 256 column bits; word 4 holds the build time.
        long[] out = new long[5];
        // For each grid column, find the highest water block within reach of
        // the surface and mark the column if the block above it is air.
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int lz = 0; lz < 16; lz++) for (int lx = 0; lx < 16; lx++) {
            final int i = lz * 16 + lx;
            // Columns whose grid byte is -1 carry no flow and are never marked.
            if (grid[lx + lz * 16] != -1) {
                // OR-ing the local offset works for negative chunks too, since the low four bits
                // of cx<<4 are zero: cx=-1 and lx=5 give -11.
                int wx = cx << 4 | lx, wz = cz << 4 | lz;
                // The search starts one below the reported height and stops CANOPY_REACH blocks
                // lower, or at the level's minimum.
                int from = level.method_8624(class_2902.class_2903.field_13197, wx, wz) - 1;
                int floor = Math.max(level.method_31607(), from - CANOPY_REACH);
                for (int y = from; y >= floor; y--) {
                    if (!level.method_8316(p.method_10103(wx, y, wz)).method_15767(class_3486.field_15517)) continue;
                    // Bit i lives in word i>>6 at bit i&63; column 130 is word 2, bit 2. The break
                    // means only the first water found from the top decides.
                    if (level.method_8320(p.method_10103(wx, y + 1, wz)).method_26215()) out[i >> 6] |= 1L << (i & 63);
                    break;
                }
            }
        }

        out[4] = now;
        WET.put(key, out);
        // A hard cap on the cache: past 4096 chunks, everything is dropped and rebuilt over time.
        if (WET.size() > 4096) WET.clear();
        return out;
    }

    private static void streamLayer(class_638 level, double px, double py, double pz, double master) {
        int ipx = class_3532.method_15357(px), ipz = class_3532.method_15357(pz);
        final int side = 2 * SCAN_R + 1;
        // One flow byte per scan cell; -1 marks a cell that is not a wet flowing column inside the
        // circle.
        byte[] ang = new byte[side * side];
        Arrays.fill(ang, (byte)(-1));

        int x0 = ipx - SCAN_R, x1 = ipx + SCAN_R, z0 = ipz - SCAN_R, z1 = ipz + SCAN_R;
        long now = level.method_75260();
        // Only one chunk per update may rebuild a stale mask, rotating over the window.
        int chunksWide = (x1 >> 4) - (x0 >> 4) + 1;
        int chunksDeep = (z1 >> 4) - (z0 >> 4) + 1;
        int refreshSlot = chunksWide * chunksDeep > 0 ? (wetCursor++) % (chunksWide * chunksDeep) : 0;
        int slot = 0;
        for (int cz = z0 >> 4; cz <= z1 >> 4; cz++) for (int cx = x0 >> 4; cx <= x1 >> 4; cx++) {
            // slot advances for every chunk, even those skipped for having no grid, so the
            // rotation position does not depend on which grids exist.
            boolean mayRefresh = slot++ == refreshSlot;
            byte[] g = ClientFlowGrids.gridAt(cx, cz);
            if (g == null) continue;
            long[] wet = wetMask(level, cx, cz, now, mayRefresh, g);
            if (wet == null) continue;
            // Clips the chunk's 16x16 area to the scan window.
            int bx0 = Math.max(x0, cx << 4), bx1 = Math.min(x1, (cx << 4) + 15);
            int bz0 = Math.max(z0, cz << 4), bz1 = Math.min(z1, (cz << 4) + 15);
            for (int wz = bz0; wz <= bz1; wz++) {
                int dz = wz - ipz;
                final int row = (dz + SCAN_R) * side;
                final int gz = (wz & 15) * 16;
                for (int wx = bx0; wx <= bx1; wx++) {
                    int dx = wx - ipx;
                    // Keeps the scan circular; corner cells of the square stay -1.
                    if (dx * dx + dz * dz > SCAN_R * SCAN_R) continue;
                    int li = (wz & 15) * 16 + (wx & 15);
                    if ((wet[li >> 6] & (1L << (li & 63))) == 0L) continue;
                    // dx + SCAN_R maps the offsets -40..40 onto columns 0..80 of the row.
                    ang[row + dx + SCAN_R] = g[(wx & 15) + gz];
                }
            }
        }

        // A wet cell is broken when any wet neighbour's flow turns away sharply.
        byte[] kind = new byte[side * side]; int flatCount = 0, brokenCount = 0;
        int wetN = 0;
        for (int i = 0; i < ang.length; i++) {
            if (ang[i] == -1) continue;
            int cx = i % side, cz = i / side;
            boolean broken = false;
            // Checks the left, right, up and down neighbours and stops at the first sharp turn.
            for (int n = 0; n < 4 && !broken; n++) {
                int nx = cx + (n == 0 ? -1 : n == 1 ? 1 : 0), nz = cz + (n == 2 ? -1 : n == 3 ? 1 : 0);
                // Neighbours off the grid or dry are ignored, so a wet cell with no wet neighbours
                // stays flat.
                if (nx < 0 || nz < 0 || nx >= side || nz >= side) continue;
                byte na = ang[nz * side + nx];
                if (na == -1) continue;
                double dot = StreamFlowGrid.vx(na) * StreamFlowGrid.vx(ang[i]) + StreamFlowGrid.vz(na) * StreamFlowGrid.vz(ang[i]);
                if (dot < BROKEN_COS) broken = true;
            }
            kind[i] = (byte) (broken ? 2 : 1);
            // wetIdx has room for every cell of ang, so the guard never drops an index.
            if (wetN < wetIdx.length) wetIdx[wetN++] = i;
            if (broken) brokenCount++; else flatCount++;
        }
        lastFlat = flatCount; lastBroken = brokenCount;

        // Flat and broken kinds fill disjoint slot ranges; spacing is only checked within one
        // kind.
        placeEmitters(level, kind, wetIdx, wetN, (byte) 1, side, ipx, ipz, px, py, pz, master,
                GENTLE_BASE_IDX, GENTLE_VOICES, GENTLE_VOL, GENTLE_MAX_VOL, GENTLE_HOLD, GENTLE_GONE);
        placeEmitters(level, kind, wetIdx, wetN, (byte) 2, side, ipx, ipz, px, py, pz, master,
                BROKEN_BASE_IDX, BROKEN_VOICES, BROKEN_VOL, BROKEN_MAX_VOL, BROKEN_HOLD, BROKEN_GONE);
    }

    /**
     * Places one kind's emitters: each voice takes the nearest cell of that
     * kind that is at least {@link #EMITTER_SPACING} from the voices already
     * placed, and its loudness follows how many cells of the kind lie within
     * {@link #LOCAL_R} of it. Stops at the first voice that is not audible.
     */
    private static void placeEmitters(class_638 level, byte[] kind, int[] wetIdx, int wetN, byte want, int side,
                                      int ipx, int ipz, double px, double py, double pz, double master, int baseIdx, int voices,
                                      double vol, double maxVol, double hold, double gone) {
        // Greedy selection: each pass scans all wet cells again for the nearest valid one.
        for (int v = 0; v < voices; v++) {
            int best = -1; double bestD = Double.MAX_VALUE;
            for (int w = 0; w < wetN; w++) {
                int i = wetIdx[w];
                if (kind[i] != want) continue;
                // Converts a scan cell back to a world column: column index minus SCAN_R plus the
                // player's block.
                double wx = ipx + i % side - SCAN_R, wz = ipz + i / side - SCAN_R;
                double d = Math.hypot(wx - px, wz - pz);
                // The cheap distance test runs before the spacing loop.
                if (d >= bestD) continue;
                boolean tooClose = false;
                // Only slots 0..v-1 of this kind, already set in this call, are compared.
                for (int u = 0; u < v && !tooClose; u++)
                    tooClose = Math.hypot(wx - at[baseIdx + u][0], wz - at[baseIdx + u][2]) < EMITTER_SPACING;
                if (tooClose) continue;
                bestD = d; best = i;
            }
            // With no candidate left, this and every later slot keep a zero target.
            if (best < 0) return;
            int bx = best % side, bz = best / side;
            double wx = ipx + bx - SCAN_R, wz = ipz + bz - SCAN_R;
            // Counts cells of the wanted kind inside a radius-9 disc around the winner, clipped at
            // the grid edge.
            int n = 0, r = (int) LOCAL_R;
            for (int dz = -r; dz <= r; dz++) {
                int zz = bz + dz;
                if (zz < 0 || zz >= side) continue;
                for (int dx = -r; dx <= r; dx++) {
                    int xx = bx + dx;
                    if (xx < 0 || xx >= side || dx * dx + dz * dz > r * r) continue;
                    if (kind[zz * side + xx] == want) n++;
                }
            }

            double wy = waterHeight(level, wx, wz, py);
            // Height gaps up to V_SLACK are free; a player 15 blocks above the water counts as 5.
            double dyEff = Math.max(0.0, Math.abs(py - wy) - V_SLACK);
            double d = Math.sqrt((wx - px) * (wx - px) + (wz - pz) * (wz - pz) + dyEff * dyEff);
            // Example: 90 flat cells give amount 2.0, an amplitude factor of 1.189 and volume
            // 0.119. At d=10 the fade is 1-(10-4)/20 = 0.7, for a loudness of 0.083.
            double loud = decibelLevel(n / LOCAL_REF, vol, maxVol, STREAM_PRESENCE) * linearFade(d, hold, gone);
            // The first inaudible voice ends placement for this kind.
            if (loud < AUDIBLE) return;

            setAt(baseIdx + v, wx, wy, wz);
            target[baseIdx + v] = (float) (master * loud);
        }
    }

    /** Surface height at a column, cached. */
    private static double waterHeight(class_638 level, double cx, double cz, double fallback) {
        // Entries are keyed by floored column and only leave the cache when it passes 256 entries
        // or stopAll clears it.
        int x = class_3532.method_15357(cx), z = class_3532.method_15357(cz);
        long k = (long) x << 32 ^ z & 0xFFFFFFFFL;
        Double c = heightCache.get(k);
        if (c != null) return c;
        double h = level.method_8624(class_2902.class_2903.field_13202, x, z);
        if (heightCache.size() > 256) heightCache.clear();
        heightCache.put(k, h);
        return h;
    }

    // ======================================================================
    // Waterfall components. Feet are connected by proximity into one fall,
    // loudness from the shared curve, and the smoothed drop energy adds a
    // roar at the loudest fall.
    // ======================================================================

    private static void fallComponents(Map<Long, long[]> feet, double px, double py, double pz, double master) {
        // With no drops, the roar drive decays by 30% per update and no waterfall slot is placed.
        if (feet == null || feet.isEmpty()) {
            smRoar += (0.0 - smRoar) * SMOOTH; lastRoar = smRoar;
            return;
        }
        // At most MAX_FEET drops are used, taken in the map's iteration order.
        int n = Math.min(feet.size(), MAX_FEET);
        double[] fx = new double[n], fy = new double[n], fz = new double[n], fw = new double[n];
        int[] parent = new int[n];
        int k = 0;
        for (Map.Entry<Long, long[]> e : feet.entrySet()) {
            if (k >= n) break;
            long packed = e.getKey();
            // Unpacks the block position and centres it in the block.
            fx[k] = class_2338.method_10061(packed) + 0.5;
            fy[k] = class_2338.method_10071(packed) + 0.5;
            fz[k] = class_2338.method_10083(packed) + 0.5;
            double dx = fx[k] - px, dy = fy[k] - py, dz = fz[k] - pz;
            // Weight falls off as 1/(1+d²/576), so it halves at 24 blocks; a drop of weight 4 at
            // 24 blocks counts as 2.
            fw[k] = e.getValue()[0] / (1.0 + (dx * dx + dy * dy + dz * dz) / (24.0 * 24.0));
            parent[k] = k;
            k++;
        }
        // Every pair is tested, up to 32640 pairs at the cap; linking is transitive, so a chain of
        // drops each within 6 blocks joins into one fall.
        for (int i = 0; i < n; i++) for (int j = i + 1; j < n; j++) {
            double dx = fx[i] - fx[j], dy = fy[i] - fy[j], dz = fz[i] - fz[j];
            if (dx * dx + dy * dy + dz * dz <= LINK_DIST * LINK_DIST) union(parent, i, j);
        }
        HashMap<Integer, double[]> groups = new HashMap<>();
        for (int i = 0; i < n; i++) {
            // Per root: total weight, then x, y and z sums weighted by drop weight.
            double[] g = groups.computeIfAbsent(find(parent, i), r -> new double[4]);
            g[0] += fw[i]; g[1] += fx[i] * fw[i]; g[2] += fy[i] * fw[i]; g[3] += fz[i] * fw[i];
        }
        double total = 0;
        List<double[]> falls = new ArrayList<>(groups.size());
        for (double[] g : groups.values()) {
            // Groups with no positive weight are dropped before the centroid division.
            if (g[0] <= 0) continue;
            total += g[0];
            // Each fall becomes its weight followed by its weighted centroid.
            falls.add(new double[] { g[0], g[1] / g[0], g[2] / g[0], g[3] / g[0] });
        }
        // Heaviest first, so slot 7 and the roar get the biggest fall.
        falls.sort((a, b) -> Double.compare(b[0], a[0]));
        for (int v = 0; v < WF_VOICES && v < falls.size(); v++) {
            double[] g = falls.get(v);
            double d = Math.sqrt((g[1] - px) * (g[1] - px) + (g[2] - py) * (g[2] - py) + (g[3] - pz) * (g[3] - pz));
            double loud = decibelLevel(g[0] / WF_ENERGY_REF, WF_BASE, WF_MAX_VOL, WF_PRESENCE) * linearFade(d, WF_HOLD, WF_GONE);
            // Stops at the first inaudible fall; the later ones are lighter.
            if (loud < AUDIBLE) break;
            setAt(WF_BASE_IDX + v, g[1], g[2], g[3]);
            target[WF_BASE_IDX + v] = (float) (master * loud);
        }
        // Example: a total weight of 16 drives toward 2.0, so smRoar goes 0, 0.6, 1.02 over
        // successive updates.
        smRoar += (total / WF_ENERGY_REF - smRoar) * SMOOTH; lastRoar = smRoar;
        // At smRoar 1.02 the amount is 0.22, giving 0.32 * 0.22 = 0.070 before the distance fade.
        double roar = decibelLevel(smRoar - ROAR_THRESHOLD, ROAR_BASE, ROAR_MAX_VOL, ROAR_PRESENCE);
        if (roar > 0 && !falls.isEmpty()) {
            double[] g = falls.get(0);
            double d = Math.sqrt((g[1] - px) * (g[1] - px) + (g[2] - py) * (g[2] - py) + (g[3] - pz) * (g[3] - pz));
            setAt(ROAR, g[1], g[2], g[3]);
            target[ROAR] = (float) (master * roar * linearFade(d, ROAR_FAR_HOLD, ROAR_FAR_GONE));
        }
    }

    /**
     * Path halving: each step points a node at its grandparent, which shortens later lookups.
     */
    private static int find(int[] parent, int i) {
        while (parent[i] != i) { parent[i] = parent[parent[i]]; i = parent[i]; }
        return i;
    }

    /**
     * Attaches b's root under a's.
     */
    private static void union(int[] parent, int a, int b) {
        int ra = find(parent, a), rb = find(parent, b);
        if (ra != rb) parent[rb] = ra;
    }

    // ======================================================================
    // Shared curve — DB_PER_DOUBLE dB louder per doubling of the amount.
    // ======================================================================

    private static double decibelLevel(double amount, double base, double max, double presence) {
        // Non-positive amounts are silent. Below presence, volume scales linearly; doublings only
        // count above 1; the result is capped at max.
        if (amount <= 0) return 0;
        double doublings = Math.log(Math.max(1.0, amount)) / LN2;
        double amp = Math.pow(10.0, DB_PER_DOUBLE * doublings / 20.0);
        return Math.min(max, base * Math.min(1.0, amount / presence) * amp);
    }

    /**
     * Linear ramp from 1 at hold to 0 at gone; with hold 4 and gone 24, d=14 gives 0.5.
     */
    private static double linearFade(double d, double hold, double gone) {
        if (d <= hold) return 1;
        if (d >= gone) return 0;
        return 1.0 - (d - hold) / (gone - hold);
    }

    /**
     * Cosine ease from 1 at hold to 0 at gone, giving 0.5 at the midpoint.
     */
    private static double fadeOut(double d, double hold, double gone) {
        if (d <= hold) return 1;
        if (d >= gone) return 0;
        return 0.5 * (1.0 + Math.cos(Math.PI * (d - hold) / (gone - hold)));
    }

    /**
     * Mirror of fadeOut: 0 at hold, rising to 1 at gone.
     */
    private static double fadeIn(double d, double hold, double gone) {
        return 1.0 - fadeOut(d, hold, gone);
    }

    /**
     * Records a slot's position for drive to pass on.
     */
    private static void setAt(int i, double x, double y, double z) {
        at[i][0] = x; at[i][1] = y; at[i][2] = z;
    }

    // ======================================================================
    // Voices
    // ======================================================================

    private static void drive(int i) {
        class_310 mc = class_310.method_1551();
        Voice v = VOICES[i];
        float want = target[i];
        // A voice counts as live only when one exists and both the Voice check and the
        // sound-manager check pass.
        boolean live = v != null && !v.method_4793() && mc.method_1483().method_4877(v);
        if (!live) {
            // A fresh voice is started only for an audible target, at a small initial volume and
            // at the slot's position.
            if (want < AUDIBLE) return;
            v = new Voice(IDS[i]);
            v.set(at[i][0], at[i][1], at[i][2], 0.012F);
            VOICES[i] = v;
            mc.method_1483().method_4873(v);
        }
        // Sets only the wanted level and position; the Voice changes its volume in its own tick.
        v.approach(want, at[i][0], at[i][1], at[i][2]);
    }

    /**
     * Builds a multi-line report from the values stored by the last tick and recompute, with each
     * slot's target and current volume.
     */
    public static String debugSummary() {
        StringBuilder sb = new StringBuilder();
        sb.append("ambience volume: ").append(String.format("%.2f", lastMaster))
                .append(lastMaster <= 0 ? "  (OFF -- set waterAmbience in the client config)" : "").append('\n');
        sb.append("flat columns: ").append(lastFlat).append("   broken: ").append(lastBroken)
                .append(lastFlat + lastBroken == 0 ? "  (no flowing water found near you)" : "")
                .append("    roar drive: ").append(String.format("%.2f", lastRoar)).append('\n');
        Map<Long, long[]> feet = lastFeet;
        sb.append("waterfall drops: ").append(feet == null ? 0 : feet.size()).append('\n');
        String[] names = { "gentle_1", "gentle_2", "gentle_3", "gentle_4", "broken_1", "broken_2", "broken_3", "fall_1", "fall_2", "fall_3", "roar" };
        class_310 mc = class_310.method_1551();
        for (int i = 0; i < names.length && i < VOICES.length; i++) {
            Voice v = VOICES[i];
            boolean live = v != null && !v.method_4793() && mc.method_1483().method_4877(v);
            sb.append(String.format("  %-10s target %.3f  actual %.3f  %s%n",
                    names[i], target[i], v == null ? 0f : v.method_4781(), live ? "playing" : "-"));
        }
        return sb.toString();
    }

    private static void stopAll() {
        // kill lets each voice ramp down in its own tick before stopping, while the slot is freed
        // at once so drive can start a new voice.
        smRoar = 0;
        heightCache.clear();
        for (int i = 0; i < VOICES.length; i++) {
            if (VOICES[i] != null) { VOICES[i].kill(); VOICES[i] = null; }
            target[i] = 0f;
        }
    }

    /** Looping positional sound whose volume slews toward a wanted level. */
    private static final class Voice extends class_1101 {
        /**
         * want is the level the volume moves toward; dying makes a voice stop as soon as it is
         * quiet; silentTicks counts consecutive quiet ticks.
         */
        private float want;
        private boolean dying;
        private int silentTicks;

        /**
         * Starts at volume 0, so the voice fades in from silence.
         */
        private Voice(class_2960 id) {
            super(class_3414.method_47908(id), class_3419.field_15256, class_5819.method_43047());
            field_5446 = true;
            field_5451 = 0;
            field_5442 = 0f;
            field_5441 = 1f;
            field_5440 = class_1113.class_1114.field_5478;
        }

        /**
         * Places the voice and sets its starting volume directly, with no slewing.
         */
        void set(double x, double y, double z, float vol) {
            field_5439 = x;
            field_5450 = y;
            field_5449 = z;
            field_5442 = vol;
        }

        /**
         * Updates the target and position every tick; the volume itself is left to the tick
         * method.
         */
        void approach(float w, double x, double y, double z) {
            want = w;
            field_5439 = x;
            field_5450 = y;
            field_5449 = z;
        }

        /**
         * After kill, the voice stops the first time its volume drops below AUDIBLE.
         */
        void kill() { dying = true; want = 0f; }

        @Override
        public void method_16896() {
            // Volume moves at most SLEW per tick toward want: 0 to 0.25 takes six steps of 0.04
            // and one of 0.01.
            float d = want - field_5442;
            field_5442 += class_3532.method_15363(d, -SLEW, SLEW);
            // Once volume and want are both below AUDIBLE, the volume snaps to 0; a dying voice
            // stops at once, and others stop after SILENT_GRACE_TICKS quiet ticks.
            if (field_5442 < AUDIBLE && want < AUDIBLE) {
                field_5442 = 0f;
                if (dying) method_24876();
                else if (++silentTicks > SILENT_GRACE_TICKS) method_24876();
            } else {
                silentTicks = 0;
            }
        }
    }
}
