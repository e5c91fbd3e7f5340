package dev.pritavan.fabric.client;

import dev.pritavan.client.StreamAudio;
import dev.pritavan.compat.CascadeBridge;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.particle.StreamParticles;
import dev.pritavan.fabric.particle.StreamSplashParticle;
import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.StreamFlowGrid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;

/**
 * Client-side particles and audio for baked-flow streams: bubbles, debris and foam on stream
 * surfaces around the player, read from the pushed {@code ClientFlowGrids}, plus splash
 * fountains at the feet of falling flowing water found by a rotating column scan.
 *
 * <p>Fountain size and rate follow a distance LOD: {@code scale = lod·size},
 * {@code rate = min(1, NEAR_RATE / lod²)·rate/size²}.
 */
public final class StreamParticleScanner {

    private StreamParticleScanner() {}

    /** Splash and foam sprite sets; fountains are only emitted once both are set. */
    public static class_4002 splashSprites;
    public static class_4002 foamSprites;

    /** Near-field radius around the player. */
    private static final int NEAR = 16;

    /**
     * Innermost distance of the probe grid, and the near gate for mouths over vanilla water.
     */
    private static final int SCAN_FROM = 4;

    /** Column scan budget per tick; the cursor laps the probe grid. */
    private static final int COLUMNS_PER_TICK = 160;

    /** How far below the heightmap top a column is scanned. */
    private static final int SCAN_DEPTH = 16;
    /** Highest fall height counted above a foot. */
    private static final int MAX_FALL_SCAN = 16;

    /** LOD reference distance: the LOD factor is 1.0 at or inside this distance. */
    private static final int REF_DIST = 16;

    /** LOD attenuation exponent: scale grows as (d / REF_DIST)^SIZE_EXP. */
    private static final double SIZE_EXP = 0.65;

    /** Rate numerator: fountain rate falls off as NEAR_RATE / lod², capped at 1. */
    private static final double NEAR_RATE = 1.5;

    /** Hard cap on fountain particles spawned per tick. */
    private static final int MAX_SPAWN_PER_TICK = 1000;

    /** Rescan a cached mouth once its entry is older than this (ticks). */
    private static final int REVERIFY = 40;

    /** Forget mouths unseen for this long (ticks) — keeps the map bounded. */
    private static final int EXPIRE = 300;

    private static final class_5819 RAND = class_5819.method_43047();
    /**
     * Shared position reused by fluidKind, surfaceFlowEmit and emitSurfaceAt; every use sets it
     * again first, so no caller may rely on its value after one of these calls.
     */
    private static final class_2338.class_2339 COL = new class_2338.class_2339();

    /** Probe offsets {dx, dz, step}, built band by band outward from SCAN_FROM. */
    private static final List<int[]> gridOffsets = new ArrayList<>();
    private static int gridRadius = -1;
    private static int scanCursor = 0;

    /** Mouth memory: foot key -> { fall height, last-seen time, fluid kind }. */
    private static HashMap<Long, long[]> feet = new HashMap<>();

    /** Completed laps over the probe grid; shifts the probed column inside each cell. */
    private static int sweepRound = 0;
    private static boolean foundThisSweep = false;

    /** Level the cache belongs to; a change resets the scan. */
    private static Object lastLevel = null;

    /** Random columns probed per tick around the player for surface effects. */
    private static final int SURFACE_SAMPLES = 667;
    private static long surfaceTick = -1L;
    private static int surfaceSpawned = 0;

    /** The mod's own flowing fluid while baked stream fluid is enabled, otherwise null. */
    private static class_3611 customFlowing;

    /**
     * Consecutive finished sweeps that found nothing while the cache was empty; from 2 on,
     * scanning only runs every 8th tick until a mouth is found again.
     */
    private static int idleSweeps = 0;

    private static int throttleTick = 0;

    public static void onClientTick() {
        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        class_746 player = mc.field_1724;
        if (level == null || player == null
                || mc.method_1493()) return;

        final double ambience = StreamsConfigFabric.waterAmbience();
        final boolean audio = ambience > 0.0;
        final int mode = StreamsConfigFabric.streamBubbles();
        // Surface effects and audio run before the mode check, so audio keeps ticking when stream
        // bubbles are off.
        surfaceFlowEmit(level, player, mode, audio);
        StreamAudio.tick(level, player, feet, audio, ambience);
        if (mode == 0) return;
        if (splashSprites == null || foamSprites == null) return;

        final int radius = StreamsConfigFabric.streamParticleScanRadius();
        // Fountains are off at this radius, and the cache is dropped so stale mouths don't come
        // back when the radius grows.
        if (radius <= REF_DIST) {
            if (!feet.isEmpty()) feet.clear();
            return;
        }
        // Compared by identity; cached keys are coordinates in the old level.
        if (level != lastLevel) {
            feet.clear();
            scanCursor = 0;
            sweepRound = 0;
            lastLevel = level;
        }
        // buildGrid resets scanCursor to 0, which keeps the cursor inside the new list.
        if (radius != gridRadius) buildGrid(radius);

        final int cx = class_3532.method_15357(player.method_23317());
        final int cz = class_3532.method_15357(player.method_23321());
        final long now = level.method_75260();
        // Unless enabled, only columns covered by a pushed flow grid are scanned.
        final boolean anyWater = StreamsConfigFabric.particlesOnVanillaWater();
        customFlowing = StreamsConfigFabric.bakedStreamFluid() ? StreamFluids.FLOWING : null;

        // Nothing found for a while and nothing cached: only every 8th tick does any work.
        if (idleSweeps >= 2 && feet.isEmpty() && (++throttleTick & 7) != 0) return;

        // --- Column sampling: each offset names a cell of size step around the player; the
        // probed column inside the cell is a hashed position shifted by the lap count, so
        // successive laps visit different columns of the same cell. ---
        if (!gridOffsets.isEmpty()) {
            // Never more than one lap per tick, so no offset is probed twice in the same tick.
            final int perTick = Math.min(COLUMNS_PER_TICK, gridOffsets.size());
            for (int n = 0; n < perTick; n++) {
                int[] off = gridOffsets.get(scanCursor);
                final int step = off[2];
                final int cellX = Math.floorDiv(cx + off[0], step);
                final int cellZ = Math.floorDiv(cz + off[1], step);
                // floorDiv and floorMod keep cells aligned for negative coordinates: cx + dx = -5
                // with step 3 gives cell -2 (x -6..-4), and an offset of 1 gives wx = -5.
                final int wx = cellX * step
                        + Math.floorMod(cellHash(cellX, cellZ, 0x9E3779B9) + sweepRound, step);
                final int wz = cellZ * step
                        + Math.floorMod(cellHash(cellX, cellZ, 0x85EBCA6B) + sweepRound / step, step);
                if (anyWater || ClientFlowGrids.angleAt(wx, wz) != -1) {
                    int[] foot = scanColumn(level, wx, wz);
                    if (foot != null) {
                        idleSweeps = 0;
                        foundThisSweep = true;
                        // The key comes from the foot position, so finding the same foot again
                        // overwrites its entry and refreshes its last-seen time.
                        feet.put(class_2338.method_10064(foot[0], foot[1], foot[2]),
                                new long[] { foot[3], now, foot[4] });
                    }
                }
                scanCursor++;
                if (scanCursor >= gridOffsets.size()) {
                    scanCursor = 0;
                    sweepRound++;
                    // A lap that found nothing with an empty cache counts toward the idle throttle.
                    if (!foundThisSweep && feet.isEmpty()) idleSweeps = Math.min(idleSweeps + 1, 100);
                    foundThisSweep = false;
                }
            }
        }

        // --- Emit ---
        final double maxScale = Math.pow((double) radius / REF_DIST, SIZE_EXP);
        // The cap is checked only between mouths, so a single emit can push the count past it by
        // that mouth's whole output.
        final int cap = Math.min(MAX_SPAWN_PER_TICK, StreamsConfigFabric.maxStreamParticles());
        int spawned = 0;
        List<long[]> moved = null;
        Iterator<Map.Entry<Long, long[]>> it = feet.entrySet().iterator();
        // HashMap order is fixed, so under the cap later entries can be skipped tick after tick;
        // they then neither emit nor expire until visited.
        while (it.hasNext() && spawned < cap) {
            var entry = it.next();
            long[] val = entry.getValue();
            // Expiry is checked before the distance test, so entries out of range still expire
            // when visited.
            if (now - val[1] > EXPIRE) {
                it.remove();
                continue;
            }
            long key = entry.getKey();
            int fx = class_2338.method_10061(key);
            int fy = class_2338.method_10071(key);
            int fz = class_2338.method_10083(key);
            double dx = fx + 0.5 - player.method_23317(), dz = fz + 0.5 - player.method_23321();
            double d2 = dx * dx + dz * dz;
            // Mouths over vanilla water (kind 2) may come as close as SCAN_FROM; others stop at REF_DIST.
            double minD = val[2] == 2 ? SCAN_FROM : REF_DIST;
            double maxD = radius + 4;
            // Mouths out of range stay cached without emitting or rescanning, and expire unless
            // the column scan finds them again.
            if (d2 < minD * minD || d2 > maxD * maxD) continue;
            double d = Math.sqrt(d2);
            final double sizeKnob = StreamsConfigFabric.particleSize();
            final double rateKnob = StreamsConfigFabric.particleRate();

            // Rescan stale entries: drop dried ones, re-key ones whose foot moved.
            if (now - val[1] > REVERIFY) {
                int[] again = scanColumn(level, fx, fz);
                if (again == null) {
                    it.remove();
                    continue; // dried up
                }
                // Moved entries are collected and re-added after the loop, because putting into a
                // HashMap while iterating it throws ConcurrentModificationException.
                if (again[1] != fy) {
                    // The foot moved to another y: re-key so LOD works from the actual foot.
                    it.remove();
                    if (moved == null) moved = new ArrayList<>();
                    moved.add(new long[] { class_2338.method_10064(again[0], again[1], again[2]),
                            again[3], now, again[4] });
                    continue;
                }
                // The array is the map value, so updating it in place refreshes the entry without
                // a put.
                val[0] = again[3];
                val[1] = now;
                val[2] = again[4];
            }

            // The LOD is clamped to [1, maxScale]; d = 32 gives 2^0.65 ≈ 1.57, and the rate factor
            // is then min(1, 1.5 / 2.46) ≈ 0.61.
            double lod = class_3532.method_15350(Math.pow(d / REF_DIST, SIZE_EXP), 1.0, maxScale);
            double scale = lod * sizeKnob;
            // Dividing by the size setting squared trades size for count: doubling particleSize
            // quarters the rate.
            double rate = Math.min(1.0, NEAR_RATE / (lod * lod)) * rateKnob / (sizeKnob * sizeKnob);

            spawned += emit(mc, level, fx, fy, fz, (int) val[0], (float) scale, rate);
        }
        if (moved != null) {
            // A moved foot that lands on an existing key replaces that entry.
            for (long[] m : moved) feet.put(m[0], new long[] { m[1], m[2], m[3] });
        }

    }

    /** Probes random columns near the player and emits surface effects on stream water with air above. */
    private static void surfaceFlowEmit(class_638 level, class_746 player, int mode, boolean audio) {
        long now = level.method_75260();
        // The surface counter resets only when the level time changes, so repeated calls in one
        // tick share a budget.
        if (now != surfaceTick) {
            surfaceTick = now;
            surfaceSpawned = 0;
        }
        int cap = StreamsConfigFabric.maxStreamParticles();
        boolean particles = mode != 0;
        if (!particles && !audio) return;
        boolean debris = StreamsConfigFabric.streamDebris();
        double drift = mode >= 2 ? 0.13 : 0.0;
        int px0 = class_3532.method_15357(player.method_23317());
        int py0 = class_3532.method_15357(player.method_23318());
        int pz0 = class_3532.method_15357(player.method_23321());
        for (int i = 0; i < SURFACE_SAMPLES; i++) {
            // method_43048(33) - 16 gives offsets -16..16 inclusive, a 33-block cube centred on
            // the player's block.
            int x = px0 + RAND.method_43048(33) - 16;
            int y = py0 + RAND.method_43048(33) - 16;
            int z = pz0 + RAND.method_43048(33) - 16;
            byte angle = ClientFlowGrids.angleAt(x, z);
            if (angle == -1) continue;
            COL.method_10103(x, y, z);
            if (!level.method_8316(COL).method_15767(class_3486.field_15517)) continue;
            COL.method_10103(x, y + 1, z);
            // The cap is checked once per sample, not per particle, so one emitSurfaceAt can
            // overshoot it by several particles.
            if (level.method_8320(COL).method_26215() && particles && surfaceSpawned < cap) {
                emitSurfaceAt(level, x, y, z, angle, drift, debris);
            }
        }
    }

    private static void emitSurfaceAt(class_638 level, int x, int y, int z, byte angle, double drift,
                                      boolean debris) {
        double fx = StreamFlowGrid.vx(angle);
        double fz = StreamFlowGrid.vz(angle);
        double sp = ClientFlowGrids.speedAt(x, z);
        // Foam odds grow with the square of the speed above 1: speed 2 gives 0.5 × density per
        // sample.
        double fast = Math.max(0.0, sp - 1.0);
        // drift is 0 below mode 2, so bubbles and debris then get no horizontal speed.
        drift *= sp;
        double px = x + RAND.method_43058();
        double pz = z + RAND.method_43058();
        double density = StreamsConfigFabric.particleRate();
        // Bubble clumps drifting with the flow.
        if (RAND.method_43058() < density * sp / 24.0) {
            int clump = 2 + RAND.method_43048(3);
            for (int i = 0; i < clump; i++) {
                surfaceSpawn(level, StreamParticles.STREAM_BUBBLE, px + (RAND.method_43058() - 0.5) * 0.4, y + 0.8,
                        pz + (RAND.method_43058() - 0.5) * 0.4, fx * drift, 0.0, fz * drift);
            }
        }
        // Floating debris.
        if (debris && RAND.method_43058() < density / 120.0) {
            surfaceSpawn(level, StreamParticles.STREAM_LEAF, px, y + 0.9, pz, fx * drift, 0.0, fz * drift);
        }
        if (debris && RAND.method_43058() < density / 2000.0) {
            surfaceSpawn(level, StreamParticles.STREAM_STICK, px, y + 0.9, pz, fx * drift, 0.0, fz * drift);
        }
        // Foam on fast water (speed above 1).
        if (fast > 0.0 && RAND.method_43058() < density * fast * fast * 0.5) {
            int foam = 1 + RAND.method_43048(2);
            for (int i = 0; i < foam; i++) {
                surfaceSpawn(level, StreamParticles.STREAM_SPLASH, px + (RAND.method_43058() - 0.5) * 0.7, y + 0.86,
                        pz + (RAND.method_43058() - 0.5) * 0.7, fx * drift * 0.6, 0.05 + RAND.method_43058() * 0.07,
                        fz * drift * 0.6);
            }
        }
        // Edge splashes where a neighbour isn't stream water flowing the same way.
        for (class_2350 d : class_2350.class_2353.field_11062) {
            int nx = x + d.method_10148();
            int nz = z + d.method_10165();
            byte na = ClientFlowGrids.angleAt(nx, nz);
            COL.method_10103(nx, y, nz);
            // Same direction needs grid coverage, water and an angle within 32 steps; otherwise
            // the edge can splash.
            boolean sameDir = na != -1 && level.method_8316(COL).method_15767(class_3486.field_15517)
                    && angleClose(na, angle);
            if (!sameDir && RAND.method_43058() < density * sp * sp / 8.0) {
                double bx = px + d.method_10148() * 0.5;
                double bz = pz + d.method_10165() * 0.5;
                int flecks = 1 + RAND.method_43048(2);
                for (int i = 0; i < flecks; i++) {
                    double ang = RAND.method_43058() * Math.PI * 2;
                    double spd = 0.05 * (0.5 + RAND.method_43058()) * sp;
                    surfaceSpawn(level, StreamParticles.STREAM_SPLASH, bx + (RAND.method_43058() - 0.5) * 0.25,
                            y + 0.82, bz + (RAND.method_43058() - 0.5) * 0.25, Math.cos(ang) * spd,
                            0.06 + RAND.method_43058() * 0.08, Math.sin(ang) * spd);
                }
            }
        }
        // Splash where the stream runs out in its flow direction.
        int aox = (int) Math.round(fx);
        int aoz = (int) Math.round(fz);
        // When both components round to 0 there is no cell ahead, so no run-out splash.
        if (aox != 0 || aoz != 0) {
            COL.method_10103(x + aox, y, z + aoz);
            boolean streamAhead = ClientFlowGrids.angleAt(x + aox, z + aoz) != -1
                    && level.method_8316(COL).method_15767(class_3486.field_15517);
            if (!streamAhead && RAND.method_43058() < density * sp / 7.0) {
                surfaceSpawn(level, StreamParticles.STREAM_SPLASH, px + aox * 0.4, y + 0.85, pz + aoz * 0.4,
                        fx * 0.12 * sp, 0.05 + RAND.method_43058() * 0.07, fz * 0.12 * sp);
            }
        }
    }

    /** True when two angle bytes (256 steps per turn) differ by at most 32 steps. */
    private static boolean angleClose(byte a, byte b) {
        int diff = Math.abs((a & 0xff) - (b & 0xff));
        // Wraps around the circle: angles 250 and 5 differ by 245, which becomes 11.
        if (diff > 128) diff = 256 - diff;
        // 32 of 256 steps is one eighth of a turn, 45 degrees.
        return diff <= 32;
    }

    private static void surfaceSpawn(class_638 level, class_2394 type, double x, double y, double z, double vx,
                                     double vy, double vz) {
        surfaceSpawned++;
        level.method_8406(type, x, y, z, vx, vy, vz);
    }

    /** Builds probe offsets in 12-block bands, with coarser steps farther out. */
    private static void buildGrid(int radius) {
        gridOffsets.clear();
        int band = 12;
        // Bands are [4,16), [16,28), … and the last one is clipped at the radius.
        for (int dMin = SCAN_FROM; dMin < radius; dMin += band) {
            int dMax = Math.min(dMin + band, radius);
            double dMid = (dMin + dMax) * 0.5;
            int step;
            // The step comes from the band midpoint: band [40,52) has midpoint 46 and step 2, and
            // band [88,100) has midpoint 94 and step 3.
            if (dMid < 48.0) {
                step = 2;
            } else if (dMid < 96.0) {
                step = 3;
            } else if (dMid < 160.0) {
                step = 5;
            } else if (dMid < 320.0) {
                step = 8;
            } else {
                step = 12;
            }
            int dMinSq = dMin * dMin;
            int dMaxSq = dMax * dMax;
            for (int ox = -dMax; ox <= dMax; ox += step) {
                for (int oz = -dMax; oz <= dMax; oz += step) {
                    int dsq = ox * ox + oz * oz;
                    // The inner bound is inclusive and the outer exclusive, so each offset falls
                    // in exactly one band.
                    if (dsq >= dMinSq && dsq < dMaxSq) {
                        gridOffsets.add(new int[] { ox, oz, step });
                    }
                }
            }
        }
        gridRadius = radius;
        scanCursor = 0;
    }

    private static int cellHash(int x, int z, int salt) {
        // Multiplication wraps on overflow as part of the mixing.
        int h = x * 0x9E3779B1 ^ z * 0x85EBCA77 ^ salt;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        // Clearing the sign bit keeps the hash in [0, 2^31).
        return h & 0x7fffffff;
    }

    private static boolean openToAir(class_638 level, int x, int y, int z) {
        // Uses its own position instead of COL, so a caller's COL is left untouched.
        class_2338.class_2339 p = new class_2338.class_2339();
        return level.method_8320(p.method_10103(x + 1, y, z)).method_26215()
                || level.method_8320(p.method_10103(x - 1, y, z)).method_26215()
                || level.method_8320(p.method_10103(x, y, z + 1)).method_26215()
                || level.method_8320(p.method_10103(x, y, z - 1)).method_26215();
    }

    /**
     * Looks down a column for the foot of a falling-water column at least 2 high with air beside
     * it. Returns { x, y, z, fall height, fluid kind } or null.
     */
    private static int[] scanColumn(class_638 level, int x, int z) {
        int topY = level.method_8624(class_2902.class_2903.field_13197, x, z);
        int bottomY = topY - SCAN_DEPTH;
        // Checks SCAN_DEPTH + 1 rows down from the heightmap value and stops above y = -64.
        for (int y = topY; y >= bottomY && y > -64; y--) {
            int aboveKind = fluidKind(level, x, y + 1, z);
            // A foot has falling fluid directly above it and none directly below; the foot cell
            // itself may or may not be falling fluid.
            if (aboveKind == 0 || fluidKind(level, x, y - 1, z) != 0) continue;
            boolean thisFalling = fluidKind(level, x, y, z) != 0;
            int h = 0;
            // Counting starts at the foot only if it is falling too, so h is at most 17 from the
            // foot and 16 from above it.
            for (int dy = thisFalling ? 0 : 1; dy <= MAX_FALL_SCAN && fluidKind(level, x, y + dy, z) != 0; dy++) {
                h++;
            }
            if (h >= 2 && openToAir(level, x, y + 1, z)) {
                // The kind is read from the cell above the foot.
                return new int[] { x, y, z, h, aboveKind };
            }
        }
        return null;
    }

    /** 1 = the mod's falling flowing fluid, 2 = falling vanilla flowing water, 0 = anything else. */
    private static int fluidKind(class_638 level, int x, int y, int z) {
        COL.method_10103(x, y, z);
        class_3610 fs = level.method_8316(COL);
        // Only falling fluid counts; with baked fluid off, customFlowing is null and the mod's
        // fluid falls through to 0.
        if (!fs.method_15769() && fs.method_28498(class_3609.field_15902)
                && fs.method_11654(class_3609.field_15902)) {
            if (customFlowing != null && fs.method_15772() == customFlowing) return 1;
            return fs.method_15772() == class_3612.field_15909 ? 2 : 0;
        }
        return 0;
    }

    private static int emit(class_310 mc, class_638 level,
                            int fx, int fy, int fz, int h, float scale, double rate) {
        final double baseX = fx + 0.5, baseZ = fz + 0.5;
        int count = 0;

        // Radial spray around the foot, scaled by fall height and rate.
        int spray = class_3532.method_15340(4 + h * 2, 4, 16);
        double want = spray * rate;
        int sprayNow = (int) want;
        // The fractional part adds one more particle with matching probability, so want 6.4 gives
        // 6, plus 1 with chance 0.4.
        if (RAND.method_43058() < want - sprayNow) sprayNow++;
        // h = 3 gives power 0.30.
        double power = 0.18 + h * 0.04;
        for (int i = 0; i < sprayNow; i++) {
            double ang = RAND.method_43058() * Math.PI * 2;
            double spd = power * (0.4 + RAND.method_43058() * 0.8);
            double ox = Math.cos(ang), oz = Math.sin(ang);
            mc.field_1713.method_3058(new StreamSplashParticle(level,
                    baseX + ox * 0.25, fy + 0.6 + RAND.method_43058() * 0.3, baseZ + oz * 0.25,
                    ox * spd, 0.06 + RAND.method_43058() * 0.08, oz * spd, scale, splashSprites));
            count++;
        }
        // Occasional slow splash particle with the extra flag set.
        if (RAND.method_43058() < Math.min(h, 3) / 5.0 * rate) {
            double ox = (RAND.method_43058() - 0.5) * 0.6, oz = (RAND.method_43058() - 0.5) * 0.6;
            mc.field_1713.method_3058(new StreamSplashParticle(level,
                    baseX + ox, fy + 0.9 + RAND.method_43058() * 0.2, baseZ + oz,
                    ox * 0.04, 0.03 + RAND.method_43058() * 0.03, oz * 0.04,
                    scale, true, splashSprites));
            count++;
        }
        // Near, taller falls: try a Cascade burst, else a vanilla particle.
        if (h >= 2 && scale < 1.3
                && RAND.method_43058() < Math.min(h, 9) / 9.0 * rate) {
            // A successful fireAt counts as one particle, whatever it spawns.
            if (CascadeBridge.fireAt(level,
                    (int) Math.floor(baseX), fy, (int) Math.floor(baseZ), h)) {
                count++;
            } else {
                double ox = (RAND.method_43058() - 0.5) * 0.6, oz = (RAND.method_43058() - 0.5) * 0.6;
                level.method_8406(class_2398.field_11204,
                        baseX + ox, fy + 0.9 + RAND.method_43058() * 0.2, baseZ + oz,
                        ox * 0.15, 0.04 + RAND.method_43058() * 0.06, oz * 0.15);
                count++;
            }
        }
        return count;
    }

}
