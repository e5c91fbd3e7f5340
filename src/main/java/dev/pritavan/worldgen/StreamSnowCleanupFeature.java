package dev.pritavan.worldgen;

import com.mojang.serialization.Codec;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.river.Lake;
import dev.pritavan.platform.Services;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2397;
import net.minecraft.class_2680;
import net.minecraft.class_2791;
import net.minecraft.class_2841;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_4766;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5821;
import net.minecraft.class_6544;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_6908;
import net.minecraft.class_7924;

/**
 * Decoration feature run per chunk. It relabels stream and lake cells with a river biome, then
 * clears floating snow, isolated blocks and logs in channel columns near river corridors. It
 * returns true when it changed a block or wrote a biome cell.
 */
public class StreamSnowCleanupFeature extends class_3031<class_3111> {

    /**
     * The snow scan always starts at least this far above the planned water.
     */
    private static final int MIN_SCAN_ABOVE_WATER = 32;
    private static final int SEARCH_ABOVE_WATER = 12;
    /**
     * Passed as the range to both proximity checks in method_13151.
     */
    private static final int NEIGHBOR_RANGE = 8;

    /** Tag-based river fallbacks, tried after the biome-source probe and the exact still_life table. */
    private static final List<Map.Entry<class_6862<class_1959>, class_5321<class_1959>>> FALLBACK_BIOMES = List.of(
            Map.entry(biomeTag("c", "is_swamp"), biomeKey("nomansland", "blackwater_river")),
            Map.entry(biomeTag("c", "is_jungle"), biomeKey("nomansland", "lush_river")),
            Map.entry(biomeTag("c", "is_lush"), biomeKey("nomansland", "lush_river")),
            Map.entry(biomeTag("c", "is_desert"), biomeKey("nomansland", "desert_river")));

    /** One-shot diagnostic for the river-biome probe. */
    private static final AtomicBoolean PROBE_LOG_PENDING = new AtomicBoolean(true);
    /** One-shot diagnostic for the chunk rebiome pass. */
    private static final AtomicBoolean REBIOME_LOG_PENDING = new AtomicBoolean(true);

    /** Weirdness values swept when asking the biome source for a river biome at a column's climate. */
    private static final float[] WEIRDNESS_PROBES = {0f, -0.05f, 0.05f, -0.12f, 0.12f, -0.2f, 0.2f, -0.3f, 0.3f};

    /**
     * Continentalness/erosion pairs tried when the column's own terrain values give no river-tagged biome.
     * NaN keeps the column's own value for that axis.
     */
    private static final float[][] RELAXED_VALLEY_PROBES = {
            {Float.NaN, 0f},      // keep the terrain's continentalness, erosion 0
            {0.3f, Float.NaN},    // keep the terrain's erosion, continentalness 0.3
            {0.3f, 0f},           // both forced
            {0.3f, -0.45f},
    };

    // still_life's river biomes, the targets of BIOME_TO_RIVER.
    private static final class_5321<class_1959> ARCTIC_RIVER = biomeKey("still_life", "arctic_river");
    private static final class_5321<class_1959> TUNDRA_RIVER = biomeKey("still_life", "tundra_river");
    private static final class_5321<class_1959> BOREAL_RIVER = biomeKey("still_life", "boreal_river");
    private static final class_5321<class_1959> TEMPERATE_RIVER = biomeKey("still_life", "temperate_river");
    private static final class_5321<class_1959> WARM_TEMPERATE_RIVER = biomeKey("still_life", "warm_temperate_river");
    private static final class_5321<class_1959> STEPPE_RIVER = biomeKey("still_life", "steppe_river");
    private static final class_5321<class_1959> MEDITERRANEAN_RIVER = biomeKey("still_life", "mediterranean_river");
    private static final class_5321<class_1959> DESERT_RIVER = biomeKey("still_life", "desert_river");
    private static final class_5321<class_1959> SAVANNA_RIVER = biomeKey("still_life", "savanna_river");
    private static final class_5321<class_1959> TROPICAL_RAINFOREST_RIVER = biomeKey("still_life", "tropical_rainforest_river");

    /** still_life land biomes and the river biome painted for each. */
    private static final Map<class_5321<class_1959>, class_5321<class_1959>> BIOME_TO_RIVER = Map.ofEntries(
            Map.entry(biomeKey("still_life", "arctic_beach"), ARCTIC_RIVER),
            Map.entry(biomeKey("still_life", "arctic_desert"), ARCTIC_RIVER),
            Map.entry(biomeKey("still_life", "arctic_desert_basin"), ARCTIC_RIVER),
            Map.entry(biomeKey("still_life", "arctic_wetlands"), ARCTIC_RIVER),
            Map.entry(biomeKey("still_life", "barren_arctic_desert"), ARCTIC_RIVER),
            Map.entry(biomeKey("still_life", "boreal_alpine_tundra"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "cold_taiga"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "cold_taiga_clearings"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "evergreen_taiga"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "fen"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "taiga_beach"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "taiga_highlands"), BOREAL_RIVER),
            Map.entry(biomeKey("still_life", "arid_beach"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "arid_desert"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "arid_highlands"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "barren_peaks"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "desert_wetlands"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "semiarid_desert"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "wooded_semiarid_desert"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "xeric_shrubland"), DESERT_RIVER),
            Map.entry(biomeKey("still_life", "barren_mediterranean_highlands"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_beach"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_forest"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_highlands"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_marsh"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_shrubland"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_steppe"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_wooded_highlands"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "snowy_barren_peaks"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "wooded_mediterranean_steppe"), MEDITERRANEAN_RIVER),
            Map.entry(biomeKey("still_life", "dry_tropical_highlands"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "flooded_savanna"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "grassland_savanna"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "humid_savanna"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "savanna_beach"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "savanna_highlands"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "tropical_dry_forest"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "wooded_savanna"), SAVANNA_RIVER),
            Map.entry(biomeKey("still_life", "cold_barren_highlands"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "cold_desert"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "cold_semi_desert"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "cold_steppe"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "dry_cold_steppe"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "flooded_grasslands"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "shrub_steppe"), STEPPE_RIVER),
            Map.entry(biomeKey("still_life", "alpine_heathlands"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "alpine_plains"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "alpine_tundra"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "birch_forest"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "larch_woodlands"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "mire"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "mixed_forest_steppe"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "old_growth_temperate_forest"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "pine_woods"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "snowy_peaks"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "temperate_beach"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "temperate_forest"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "temperate_marsh"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "temperate_mixed_forest"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "temperate_swamp"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "wooded_highlands"), TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "mangrove_marsh"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "monsoon_forest"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "old_growth_tropical_rainforest"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "tropical_beach"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "tropical_highlands"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "tropical_rainforest"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "tropical_wetlands"), TROPICAL_RAINFOREST_RIVER),
            Map.entry(biomeKey("still_life", "barren_tundra"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "bog"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "cold_tundra_beach"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "lush_tundra"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "snowy_boreal_alpine_tundra"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "snowy_tundra"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "tundra_beach"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "wooded_tundra"), TUNDRA_RIVER),
            Map.entry(biomeKey("still_life", "mediterranean_swamp"), WARM_TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "warm_temperate_clearings"), WARM_TEMPERATE_RIVER),
            Map.entry(biomeKey("still_life", "warm_temperate_woodlands"), WARM_TEMPERATE_RIVER));

    private static class_6862<class_1959> biomeTag(String namespace, String path) {
        return class_6862.method_40092(class_7924.field_41236, class_2960.method_60655(namespace, path));
    }

    private static class_5321<class_1959> biomeKey(String namespace, String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655(namespace, path));
    }

    private static final int SNOW_SEARCH_DEPTH = 8;
    /** Leaf steps from a log within which leaves count as attached. */
    private static final int LEAF_STEP_LIMIT = 6;
    /** Largest log cluster cleared from a channel column. */
    private static final int MAX_LOG_CLUSTER = 48;
    /** Horizontal reach of the log search from its start. */
    private static final int HORIZONTAL_REACH = 6;
    /** Height of the log search above its start. */
    private static final int VERTICAL_REACH = 30;
    /** How far above the water surface a log-free channel column is scanned for leaves. */
    private static final int LEAF_SCAN_ABOVE = 12;
    /** Leaf clean-ups per chunk for channel columns without logs. */
    private static final int MAX_LEAF_CLEANUPS = 4;
    private static final int SNOW_CELL_RADIUS = 10;
    private static final int DRAIN_MARGIN = 6;
    /** The eight directions probed around a cell for a nearby lake. */
    private static final int[] PROBE_DX = {1, -1, 0, 0, 1, 1, -1, -1};
    /**
     * Pairs with PROBE_DX by index: the four sides first, then the four diagonals.
     */
    private static final int[] PROBE_DZ = {0, 0, 1, -1, 1, -1, 1, -1};

    /**
     * Used as the mode 2 stamp and to recognise stamped cells in tintMap. When it is not
     * registered, mode 2 falls back to the picked river biome.
     */
    public static final class_5321<class_1959> STREAM_BIOME =
            class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("pritavan", "stream"));

    public StreamSnowCleanupFeature(Codec<class_3111> codec) {
        super(codec);
    }

    // Set once a failed biome write has been reported.
    private static final AtomicBoolean BIOME_WARN_LOGGED = new AtomicBoolean();

    @Override
    public boolean method_13151(class_5821<class_3111> ctx) {
        // With river generation off, the feature does nothing and reports no change.
        if (!Services.PLATFORM.generateRivers()) return false;
        class_5281 level = ctx.method_33652();
        RiverEngine engine = StreamsWorldgen.engine(level);

        class_1923 chunk = new class_1923(ctx.method_33655());
        int cx = chunk.method_8326(), cz = chunk.method_8328();
        // Column plans cached for this chunk, if any; single entries may still be null.
        ColumnPlan[] plans = ChunkPlanCache.take(engine, cx, cz);
        // This counter snapshot and nullCols are used only by the caldiag log at the end.
        int leanCallsBefore = RiverEngine.LEAN_CALLS.get();
        int nullCols = 0;
        if (plans != null) {
            for (ColumnPlan plan : plans) {
                if (plan == null) nullCols++;
            }
        }

        // Nothing to do away from corridors and lakes.
        boolean corridorNear = engine.corridorNearChunk(cx, cz, NEIGHBOR_RANGE);
        // Chunks near only a lake still get the biome pass; the snow pass further down also needs
        // a corridor.
        if (!corridorNear && !engine.lakeNearChunk(cx, cz, NEIGHBOR_RANGE)) return false;

        boolean changed = false;

        // Relabel stream and lake cells with a river biome.
        int streamMode = Services.PLATFORM.rebiomeStreamsMode();
        int lakeMode = Services.PLATFORM.rebiomeLakesMode();
        if (streamMode != 0 || lakeMode != 0) {
            // The pass runs when either mode is non-zero; a zero mode makes it skip that kind of
            // cell.
            changed |= rebiomeChunk(level, engine, plans, cx, cz, streamMode, lakeMode);
        }

        // The snow pass only runs near corridors.
        if (!Services.PLATFORM.clearFloatingSnow() || !corridorNear) {
            return changed;
        }

        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2338.class_2339 scratch = new class_2338.class_2339();
        boolean chunkCleared = false;

        // Per planned column, from above the surface down to just under the water: remove snow that floats
        // (or lies on ice inside the corridor), turn covered grass into dirt and remove isolated blocks.
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = cx + lx, z = cz + lz;

                ColumnPlan p = (plans != null) ? plans[lx * 16 + lz] : null;
                // Columns missing from the cache are planned on demand.
                if (p == null) p = engine.planLean(x, z);
                if (p == ColumnPlan.NONE) continue;

                boolean inCorridor = p.inCorridor();
                int sy = p.waterSurfaceY();

                int terrainTop = level.method_8624(class_2902.class_2903.field_13194, x, z) - 1;
                int worldSurface = level.method_8624(class_2902.class_2903.field_13202, x, z);
                // The scan starts at the highest of the terrain top, the world surface and 32
                // blocks above the planned water, and runs down to 2 below the water. With water
                // at 62, terrain top 70 and surface 71, it runs from 94 down to 60.
                int searchTop = Math.max(Math.max(terrainTop, worldSurface - 1), sy + MIN_SCAN_ABOVE_WATER);

                for (int y = searchTop; y >= sy - 2; y--) {
                    pos.method_10103(x, y, z);
                    class_2680 state = level.method_8320(pos);
                    if (state.method_26215()) continue;

                    if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10491) || state.method_27852(class_2246.field_27879)) {
                        class_2680 below = level.method_8320(scratch.method_10103(x, y - 1, z));
                        boolean belowIsIce = below.method_27852(class_2246.field_10295) || below.method_27852(class_2246.field_10225) || below.method_27852(class_2246.field_10384) || below.method_27852(class_2246.field_10110);
                        // Snow with air below always goes. A snow layer on ice goes only inside
                        // the corridor, so snow blocks and powder snow on ice stay.
                        boolean clear = below.method_26215() || (belowIsIce && inCorridor && state.method_27852(class_2246.field_10477));
                        if (clear) {
                            // Flag 2 sends the change to clients without neighbour updates.
                            level.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                            chunkCleared = true;
                            // Clear the snow stacked above it as well.
                            for (int aboveY = y + 1; aboveY <= searchTop; aboveY++) {
                                class_2680 aboveSnow = level.method_8320(scratch.method_10103(x, aboveY, z));
                                if (aboveSnow.method_27852(class_2246.field_10477) || aboveSnow.method_27852(class_2246.field_10491)
                                        || aboveSnow.method_27852(class_2246.field_27879)) {
                                    level.method_8652(scratch, class_2246.field_10124.method_9564(), 2);
                                } else {
                                    break;
                                }
                            }
                        }
                    } else if (state.method_27852(class_2246.field_10219)) {
                        if (level.method_8320(scratch.method_10103(x, y + 1, z)).method_26234(level, scratch)) {
                            level.method_8652(pos, class_2246.field_10566.method_9564(), 2);
                            chunkCleared = true;
                        }
                    } else if (state.method_26227().method_15769() && isAirSurrounded(level, scratch, x, y, z)) {
                        level.method_8652(pos, class_2246.field_10124.method_9564(), 2);
                        chunkCleared = true;
                    }
                }

            }
        }

        // This runs even when the column pass cleared nothing, and its changes count toward the
        // return value.
        chunkCleared |= clearChannelLogs(level, engine, plans, cx, cz);

        if (Boolean.getBoolean("pritavan.caldiag")) {
            int chunkVisits = RiverEngine.LEAN_CALLS.get() - leanCallsBefore;
            if (chunkVisits > 0) {
                // cx >> 4 and cz >> 4 turn the block origin into chunk coordinates for the log
                // line.
                Constants.LOG.info("[SR-SNOWPASS] chunk ({},{}): cachedArray={} nullCols={} leanQueries={}",
                        cx >> 4, cz >> 4, plans != null, nullCols, chunkVisits);
            }
        }
        return changed || chunkCleared;
    }

    /**
     * Clears log clusters standing in flooded channel columns: log blocks at or below the water surface
     * become water, those above it air, and leaves left without a log nearby are removed. Channel columns
     * without logs near the surface get a limited number of such leaf clean-ups per chunk.
     * Returns true when anything changed.
     */
    private boolean clearChannelLogs(class_5281 world, RiverEngine engine, ColumnPlan[] plans, int cx, int cz) {
        class_2338.class_2339 scratch = new class_2338.class_2339();
        boolean changed = false;
        int leafCleanups = 0;
        // Leaf clean-up stays within this chunk and one chunk around it.
        final int minX = cx - 16;
        // With cx = 0 the leaf bounds are -16..31.
        final int maxX = cx + 31;
        final int minZ = cz - 16;
        final int maxZ = cz + 31;

        // Covers the chunk plus 8 blocks on every side, 32 by 32 columns. Cached plans cover only
        // the inner 16 by 16; the rest is planned on demand.
        for (int dx = -8; dx < 24; dx++) {
            for (int dz = -8; dz < 24; dz++) {
                int x = cx + dx, z = cz + dz;
                // Only columns where something (fluid, leaves) stands above the ocean-floor surface.
                int top = world.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
                int floor = world.method_8624(class_2902.class_2903.field_13200, x, z) - 1;
                if (top <= floor) continue;

                ColumnPlan p = (plans != null && dx >= 0 && dx < 16 && dz >= 0 && dz < 16)
                        ? plans[dx * 16 + dz] : engine.planLean(x, z);
                if (p == null) p = engine.planLean(x, z);
                if (p == ColumnPlan.NONE || !p.inChannel()) continue;
                // Only channel columns holding fluid at the surface or just below it.
                int waterY = p.waterSurfaceY();
                // Skips columns where neither the planned surface nor the block under it holds
                // fluid.
                if (world.method_8320(scratch.method_10103(x, waterY, z)).method_26227().method_15769()
                        && world.method_8320(scratch.method_10103(x, waterY - 1, z)).method_26227().method_15769()) {
                    continue;
                }

                // Lowest log around the water surface.
                int lowestLog = Integer.MIN_VALUE;
                // The search runs bottom up from 6 below the surface to 2 above it, so the first
                // hit is the lowest log.
                for (int y = waterY - 6; y <= waterY + 2; y++) {
                    if (world.method_8320(scratch.method_10103(x, y, z)).method_26164(class_3481.field_15475)) { lowestLog = y; break; }
                }
                if (lowestLog == Integer.MIN_VALUE) {
                    // No log: clean up unattached leaves above the surface, a limited number of times per chunk.
                    if (leafCleanups < MAX_LEAF_CLEANUPS) {
                        for (int y = waterY + 1; y <= waterY + LEAF_SCAN_ABOVE; y++) {
                            if (world.method_8320(scratch.method_10103(x, y, z)).method_26164(class_3481.field_15503)) {
                                if (removeDetachedLeaves(world, x, y, z, minX, maxX, minZ, maxZ)) changed = true;
                                leafCleanups++;
                                break;
                            }
                        }
                    }
                    continue;
                }

                List<class_2338> logCluster = collectLogCluster(world, x, lowestLog, z);
                if (logCluster == null) continue;

                for (class_2338 w : logCluster) {
                    // Logs at or below the surface become water, the rest air.
                    world.method_8652(w, w.method_10264() <= waterY
                            ? class_2246.field_10382.method_9564() : class_2246.field_10124.method_9564(), 2);
                }
                // Leaves of the removed logs go too.
                removeDetachedLeaves(world, x, lowestLog + 4, z, minX, maxX, minZ, maxZ);
                changed = true;

            }
        }
        return changed;
    }

    /**
     * Log blocks connected (diagonals included) to the start, within a box around it; null when the
     * cluster is larger than {@link #MAX_LOG_CLUSTER}.
     */
    private static List<class_2338> collectLogCluster(class_5281 world, int sx, int sy, int sz) {
        ArrayDeque<class_2338> frontier = new ArrayDeque<>();
        HashSet<class_2338> seen = new HashSet<>();
        List<class_2338> body = new ArrayList<>();
        class_2338 seed = new class_2338(sx, sy, sz);
        frontier.add(seed);
        seen.add(seed);
        while (!frontier.isEmpty()) {
            class_2338 w = frontier.poll();
            if (!world.method_8320(w).method_26164(class_3481.field_15475)) continue;
            body.add(w);
            // Too large to clear: leave it standing.
            if (body.size() > MAX_LOG_CLUSTER) return null;
            for (int dyy = -1; dyy <= 1; dyy++)
                for (int dxx = -1; dxx <= 1; dxx++)
                    for (int dzz = -1; dzz <= 1; dzz++) {
                        if (dxx == 0 && dyy == 0 && dzz == 0) continue;
                        class_2338 n = w.method_10069(dxx, dyy, dzz);
                        // The box is measured from the starting log, not from the current one: 6
                        // blocks each way horizontally, 2 below and 30 above.
                        if (Math.abs(n.method_10263() - sx) > HORIZONTAL_REACH
                                || Math.abs(n.method_10260() - sz) > HORIZONTAL_REACH
                                || n.method_10264() < sy - 2 || n.method_10264() > sy + VERTICAL_REACH) continue;
                        // Positions that are not logs are marked seen as well, so each position in
                        // the box is read at most once.
                        if (seen.add(n)) frontier.add(n);
                    }
        }
        return body;
    }

    /**
     * Removes non-persistent leaves around (x, y, z) that are more than {@link #LEAF_STEP_LIMIT} leaf steps
     * away from every log. Only leaves within 10 blocks of the point, and far enough inside the given bounds
     * that the scanned area around them is complete, are removed. Returns true when any leaf was removed.
     */
    private static boolean removeDetachedLeaves(class_5281 world, int x, int y, int z,
                                              int minX, int maxX, int minZ, int maxZ) {
        final int radius = 10;
        final int pad = 6;
        // The scan box reaches pad blocks beyond the removal radius, and pad equals
        // LEAF_STEP_LIMIT, so every log and leaf path that could keep a removable leaf lies
        // inside the box. With x = 100 and no clamping the box spans 84..116 and removal covers
        // 90..110.
        final int xLo = Math.max(x - radius - pad, minX), xHi = Math.min(x + radius + pad, maxX);
        final int zLo = Math.max(z - radius - pad, minZ), zHi = Math.min(z + radius + pad, maxZ);

        class_2338.class_2339 scratch = new class_2338.class_2339();
        HashSet<Long> leaves = new HashSet<>();
        ArrayDeque<long[]> frontier = new ArrayDeque<>();
        HashSet<Long> reached = new HashSet<>();
        for (int sy = y - radius - pad; sy <= y + radius + pad; sy++)
            for (int sx = xLo; sx <= xHi; sx++)
                for (int sz = zLo; sz <= zHi; sz++) {
                    class_2680 st = world.method_8320(scratch.method_10103(sx, sy, sz));
                    // A block matching both tags is recorded as a leaf, because the leaf test
                    // comes first.
                    if (st.method_26164(class_3481.field_15503)) leaves.add(class_2338.method_10064(sx, sy, sz));
                    else if (st.method_26164(class_3481.field_15475))
                        frontier.add(new long[]{class_2338.method_10064(sx, sy, sz), 0});
                }
        // With no leaves in the box there is nothing to remove, and the log walk is skipped.
        if (leaves.isEmpty()) return false;

        // Walk outward from every log through touching leaves, up to the step limit.
        while (!frontier.isEmpty()) {
            long[] e = frontier.poll();
            if (e[1] >= LEAF_STEP_LIMIT) continue;
            int cx = class_2338.method_10061(e[0]), cy = class_2338.method_10071(e[0]), cz = class_2338.method_10083(e[0]);
            for (int d = 0; d < 6; d++) {
                long npos = class_2338.method_10064(
                        cx + (d == 0 ? 1 : d == 1 ? -1 : 0),
                        cy + (d == 2 ? 1 : d == 3 ? -1 : 0),
                        cz + (d == 4 ? 1 : d == 5 ? -1 : 0));
                if (leaves.contains(npos) && reached.add(npos)) frontier.add(new long[]{npos, e[1] + 1});
            }
        }

        boolean removed = false;
        for (long leaf : leaves) {
            if (reached.contains(leaf)) continue;
            int sx = class_2338.method_10061(leaf);
            int sy = class_2338.method_10071(leaf);
            int sz = class_2338.method_10083(leaf);
            // When the box is clamped to the bounds, the pad test moves the removal edge inward by
            // 6 too. With minX = 0 and x = 3 the box starts at 0, and leaves are removed only from
            // x = 6.
            if (sx < x - radius || sx > x + radius
                    || sy < y - radius || sy > y + radius
                    || sz < z - radius || sz > z + radius
                    || sx < xLo + pad || sx > xHi - pad
                    || sz < zLo + pad || sz > zHi - pad
                    || sx < minX || sx > maxX || sz < minZ || sz > maxZ) continue;
            // Persistent leaves are kept.
            class_2680 leafState = world.method_8320(scratch.method_10103(sx, sy, sz));
            // The property is checked for presence first, because reading a property the state
            // lacks throws. Leaf-tagged blocks without it are removed.
            if (leafState.method_28498(class_2397.field_11200) && leafState.method_11654(class_2397.field_11200)) {
                continue;
            }
            world.method_8652(scratch, class_2246.field_10124.method_9564(), 2);
            removed = true;
        }
        return removed;
    }

    /**
     * Writes one 4x4x4 biome-palette cell of the chunk; cellY is a block y. Returns whether the write
     * landed. A chunk format that rejects the write is reported once, and generation goes on.
     */
    private static boolean setBiomeSafely(class_2791 chunk, int cellX, int cellY, int cellZ, class_6880<class_1959> biome) {
        // Heights outside the chunk's sections give false without touching anything.
        int section = chunk.method_31602(cellY);
        if (section < 0 || section >= chunk.method_12006().length) return false;
        class_2841<class_6880<class_1959>> biomes =
                (class_2841<class_6880<class_1959>>) chunk.method_38259(section).method_38294();
        try {
            // (cellY >> 2) & 3 is the cell row inside the section: y = 70 gives 17, which is row
            // 1. cellX and cellZ are already cell indices from 0 to 3.
            biomes.method_12328(cellX, (cellY >> 2) & 3, cellZ, biome);
            return true;
        } catch (RuntimeException e) {
            // Warn once rather than per chunk; carry on generating.
            if (BIOME_WARN_LOGGED.compareAndSet(false, true)) {
                Constants.LOG.warn("Streams Reflowing: this world's chunk format doesn't accept biome relabeling; stream and lake areas keep their original biome names (cosmetic only). ({})", e.toString());
            }
            return false;
        }
    }

    /**
     * Relabels the chunk's stream and lake cells. Mode 2 paints {@link #STREAM_BIOME} when it is
     * registered; any other non-zero mode paints the river biome picked for the chunk centre.
     * Each 4x4 column of cells gets the stamp over the water levels found in it; columns without their
     * own water take the stamp and combined range of their watered neighbours.
     * Returns whether any cell was written.
     */
    private static boolean rebiomeChunk(class_5281 level, RiverEngine engine, ColumnPlan[] plans,
                                        int cx, int cz, int streamMode, int lakeMode) {
        boolean doStreams = streamMode != 0;
        boolean doLakes = lakeMode != 0;
        class_2378<class_1959> reg = level.method_30349().method_46759(class_7924.field_41236).orElse(null);
        // Without the biome registry, or without minecraft:river below, nothing is written.
        if (reg == null) return false;

        class_6880<class_1959> riverBase = reg.method_46746(class_5321.method_29179(class_7924.field_41236,
                class_2960.method_60655("minecraft", "river"))).orElse(null);
        if (riverBase == null) return false;

        // The river biome is picked once, at the chunk centre, and used for every cell.
        class_6880<class_1959> picked = pickRiverBiome(level, reg,
                cx + 8, cz + 8, Math.max(level.method_8615(),
                        level.method_8624(class_2902.class_2903.field_13197, cx + 8, cz + 8) - 1), riverBase);
        class_6880<class_1959> stream = lookupBiome(reg, STREAM_BIOME);
        class_6880<class_1959> stampedStream = pickBiome(streamMode, stream, picked);
        class_6880<class_1959> stampedLake = pickBiome(lakeMode, stream, picked);

        // Logged once, or for every chunk with the caldiag property set.
        if (Boolean.getBoolean("pritavan.caldiag") || REBIOME_LOG_PENDING.compareAndSet(true, false)) {
            Constants.LOG.info("[SR-REBIOME] chunk {},{} streamMode={} lakeMode={} | picked river={} | ours={} | streamStamp={} lakeStamp={}",
                    cx, cz, streamMode, lakeMode,
                    picked.method_40230().map(Object::toString).orElse("?"),
                    stream == null ? "MISSING" : stream.method_40230().map(Object::toString).orElse("?"),
                    stampedStream.method_40230().map(Object::toString).orElse("?"),
                    stampedLake.method_40230().map(Object::toString).orElse("?"));
        }
        if (stream != null) StreamBiomeBridge.set(stream.comp_349(), riverBase.comp_349().method_30966());

        StreamBiomeBridge.noteStamp(stampedStream.comp_349());
        StreamBiomeBridge.noteStamp(stampedLake.comp_349());

        // cx >> 4 and cz >> 4 are the chunk coordinates of the block origin.
        class_2791 chunk = level.method_8392(cx >> 4, cz >> 4);
        boolean wrote = false;

        // Per 4x4 column of cells: the biome to stamp and the water level range it covers.
        class_6880<class_1959>[] cellStamp = new class_6880[16];
        int[] cellLo = new int[16];
        int[] cellHi = new int[16];
        // Sixteen cells of 4x4 columns each, indexed as ix * 4 + iz.
        for (int ix = 0; ix < 4; ix++) for (int iz = 0; iz < 4; iz++) {
            int lo = Integer.MAX_VALUE, hi = Integer.MIN_VALUE, loLake = Integer.MAX_VALUE, hiLake = Integer.MIN_VALUE;
            boolean wet = false;
            for (int dx = 0; dx < 4; dx++) for (int dz = 0; dz < 4; dz++) {
                int lx = ix * 4 + dx, lz = iz * 4 + dz;
                int wx = cx + lx, wz = cz + lz;
                // Columns with something standing above the ocean-floor surface.
                int top = level.method_8624(class_2902.class_2903.field_13197, wx, wz) - 1;
                // Columns whose top is not above the ocean-floor surface count for nothing; one
                // wet column is enough to mark the cell.
                if (top <= level.method_8624(class_2902.class_2903.field_13200, wx, wz) - 1) continue;
                wet = true;
                if (doLakes) {
                    // A column at its lake's level belongs to the lake.
                    Lake lake = engine.lakeAt(wx, wz);
                    // A column within 2 blocks of its lake's level counts for the lake only and is
                    // not also tested as a stream column.
                    if (lake != null && Math.abs(top - lake.level()) <= 2) {
                        loLake = Math.min(loLake, top); hiLake = Math.max(hiLake, top);
                        continue;
                    }
                }
                if (!doStreams) continue;
                ColumnPlan p = (plans != null) ? plans[lx * 16 + lz] : null;
                if (p == null) p = engine.planLean(wx, wz);
                if (p == ColumnPlan.NONE) continue;
                boolean channel = p.inChannel();
                // Channel columns count at any height; other planned columns count only when their
                // top is within 2 blocks of the planned water surface.
                if (channel || Math.abs(top - p.waterSurfaceY()) <= 2) {
                    lo = Math.min(lo, top); hi = Math.max(hi, top);
                }
            }
            if (!wet) {
                // Nothing on the surface: take the first planned channel or lake level in the cell.
                for (int dx = 0; dx < 4 && lo == Integer.MAX_VALUE; dx++) for (int dz = 0; dz < 4 && lo == Integer.MAX_VALUE; dz++) {
                    int lx = ix * 4 + dx, lz = iz * 4 + dz;
                    if (doStreams) {
                        ColumnPlan p = (plans != null) ? plans[lx * 16 + lz] : null;
                        if (p == null) p = engine.planLean(cx + lx, cz + lz);
                        if (p != ColumnPlan.NONE && p.inChannel()) { lo = hi = p.waterSurfaceY(); }
                    }
                    if (doLakes && loLake == Integer.MAX_VALUE) {
                        Lake lake = engine.lakeAt(cx + ix * 4 + dx, cz + iz * 4 + dz);
                        if (lake != null) { loLake = hiLake = lake.level(); }
                    }
                }
            }
            class_6880<class_1959> stamp = stampedStream;
            int yLo;
            int yHi;
            // A stream range takes priority over a lake range found in the same cell, and the
            // stream stamp goes with it.
            if (lo != Integer.MAX_VALUE) {
                yLo = lo; yHi = hi;
            } else if (loLake != Integer.MAX_VALUE) {
                yLo = loLake; yHi = hiLake; stamp = stampedLake;
            } else {
                yLo = Integer.MIN_VALUE; yHi = Integer.MIN_VALUE;
            }
            // A wet cell without a stream or lake match: estimate the level from lakes nearby.
            if (yLo == Integer.MIN_VALUE && wet && doLakes) {
                yLo = estimateLakeLevel(level, engine, cx + ix * 4, cz + iz * 4);
                yHi = yLo;
                stamp = stampedLake;
            }
            // cellStamp stays null for cells without a level; the second pass reads null as "no
            // stamp of its own".
            if (yLo != Integer.MIN_VALUE) {
                cellStamp[ix * 4 + iz] = stamp;
                cellLo[ix * 4 + iz] = yLo;
                cellHi[ix * 4 + iz] = yHi;
            }
        }
        for (int ix = 0; ix < 4; ix++) for (int iz = 0; iz < 4; iz++) {
            class_6880<class_1959> stamp = cellStamp[ix * 4 + iz];
            int lo;
            int hi;
            if (stamp != null) {
                lo = cellLo[ix * 4 + iz];
                hi = cellHi[ix * 4 + iz];
            } else {
                lo = Integer.MAX_VALUE;
                hi = Integer.MIN_VALUE;
                // Scans the 3x3 cells around this one, clipped at the chunk edge. The stamp of the
                // last watered neighbour in scan order wins, while the range is the union of all
                // of theirs. A corner cell such as (0,0) looks only at (0,0), (0,1), (1,0) and
                // (1,1).
                for (int nx = Math.max(0, ix - 1); nx <= Math.min(3, ix + 1); nx++) {
                    for (int nz = Math.max(0, iz - 1); nz <= Math.min(3, iz + 1); nz++) {
                        class_6880<class_1959> neighbour = cellStamp[nx * 4 + nz];
                        if (neighbour != null) {
                            stamp = neighbour;
                            lo = Math.min(lo, cellLo[nx * 4 + nz]);
                            hi = Math.max(hi, cellHi[nx * 4 + nz]);
                        }
                    }
                }
                if (stamp == null) continue;
            }
            int yFrom = lo - 12;
            int yTo = hi + 8;
            // The start is rounded down to a multiple of 4 so each write hits exactly one biome
            // cell. With lo = hi = 63 the range is 51..71, so the loop starts at 48 and writes the
            // six cells at 48, 52, 56, 60, 64 and 68. Rounding with & ~3 also rounds downward for
            // negative heights.
            for (int y = yFrom & ~3; y <= yTo; y += 4) {
                if (setBiomeSafely(chunk, ix, y, iz, stamp)) wrote = true;
            }
        }
        return wrote;
    }

    /**
     * Logs the 3x3 chunks around a block position as a grid of 4x4-block cells, north up. Each cell shows
     * its first column with something above the ocean-floor surface: "S" = stream or river biome,
     * "X" = water the pass should have stamped, "v" = the same but the stream biome sits 4 blocks above or
     * below, "o" = correctly skipped, "." = nothing above the floor.
     */
    public static void tintMap(class_3218 level, int blockX, int blockZ) {
        RiverEngine engine = StreamsWorldgen.engine(level);
        if (engine == null) { Constants.LOG.info("[SR-TINTMAP] no engine (rivers off?)"); return; }
        class_2378<class_1959> reg = level.method_30349().method_46759(class_7924.field_41236).orElse(null);
        // The map starts one chunk west and north of the block's chunk. blockX = 40 lies in chunk
        // 2, so the map starts at x = 16 and spans 16..63.
        int originX = ((blockX >> 4) - 1) << 4, originZ = ((blockZ >> 4) - 1) << 4;
        int planNone = 0, deltaFail = 0, vertBlind = 0, stampedOk = 0, blind = 0, unstamped = 0;
        StringBuilder samples = new StringBuilder();
        StringBuilder[] rows = new StringBuilder[12];
        for (int i = 0; i < 12; i++) rows[i] = new StringBuilder();
        // Twelve cells per row is three chunks of four cells. Rows run by z, so north is printed
        // first.
        for (int cz = 0; cz < 12; cz++) {
            for (int cx = 0; cx < 12; cx++) {
                char glyph = '.';
                // The first wet column of a cell decides its glyph; dry cells stay '.'.
                for (int sx = 0; sx < 4 && glyph == '.'; sx++) for (int sz = 0; sz < 4 && glyph == '.'; sz++) {
                    int px = originX + cx * 4 + sx, pz = originZ + cz * 4 + sz;
                    int top = level.method_8624(class_2902.class_2903.field_13197, px, pz) - 1;
                    if (top <= level.method_8624(class_2902.class_2903.field_13200, px, pz) - 1) continue;
                    class_2338 pos = new class_2338(px, top, pz);
                    class_6880<class_1959> b = level.method_23753(pos);
                    boolean stamped = b.method_40225(STREAM_BIOME) || isRiverBiome(b);
                    Lake lk = engine.lakeAt(px, pz);
                    boolean lake = lk != null && Math.abs(top - lk.level()) <= 2;
                    ColumnPlan np = engine.planLean(px, pz);
                    boolean planAny = np != ColumnPlan.NONE;
                    boolean chan = planAny && np.inChannel();
                    int dy = planAny ? Math.abs(top - np.waterSurfaceY()) : -1;
                    boolean chanLevel = planAny && (chan || dy <= 2);
                    // Cells the pass stamps through the nearby-lake estimate.
                    boolean bankWet = !lake && !chanLevel && estimateLakeLevel(level, engine, px & ~3, pz & ~3) != Integer.MIN_VALUE;
                    boolean wet = lake || chanLevel || bankWet;
                    if (stamped) {
                        stampedOk++;
                        glyph = 'S';
                    } else if (wet) {
                        unstamped++;
                        glyph = 'X';
                        // 4 blocks is one biome cell up or down.
                        boolean nearStream = level.method_23753(pos.method_10086(4)).method_40225(STREAM_BIOME)
                                || level.method_23753(pos.method_10087(4)).method_40225(STREAM_BIOME);
                        if (nearStream) { glyph = 'v'; vertBlind++; }
                        // The length is checked before appending, so the samples can run somewhat
                        // past 900 characters.
                        if (samples.length() < 900) samples.append(String.format(
                                " (%d,%d,%d %s plan=%s chan=%b d=%d lake=%b rim=%b)", px, top, pz,
                                reg != null ? b.method_40230().map(k -> k.method_29177().method_12832()).orElse("?") : "?",
                                planAny ? "yes" : "NONE", chan, dy, lake, bankWet));
                    } else {
                        blind++;
                        glyph = 'o';
                        // Skipped cells count as planNone when the column has no plan, otherwise
                        // as corridorDeltaFail.
                        if (planAny) deltaFail++; else planNone++;
                    }
                }
                rows[cz].append(glyph);
            }
        }
        Constants.LOG.info("[SR-TINTMAP] 3x3 chunks at ({},{}) cellgrid (N=up, 4-block cells):", blockX, blockZ);
        for (int i = 0; i < 12; i++) Constants.LOG.info("[SR-TINTMAP]   {}", rows[i]);
        Constants.LOG.info("[SR-TINTMAP] watered cells: stampedOK={} SHOULD-STAMP-BUT-LAND={} (of which vertical-miss={}) correctly-skipped={} (planNONE={} corridorDeltaFail={})",
                stampedOk, unstamped, vertBlind, blind, planNone, deltaFail);
        if (samples.length() > 0) Constants.LOG.info("[SR-TINTMAP] samples:{}", samples);
    }

    /**
     * Level of a lake near the 4x4 cell at (ax, az): takes the surface of the cell's first watered corner
     * and probes eight directions at about half the grid spacing for a lake within 2 blocks of it.
     * Integer.MIN_VALUE when there is no watered corner or no such lake.
     */
    private static int estimateLakeLevel(class_5281 level, RiverEngine engine, int ax, int az) {
        int top = Integer.MIN_VALUE;
        for (int probe = 0; probe < 4; probe++) {
            // Corners are probed in the order (ax, az), (ax+3, az), (ax, az+3), (ax+3, az+3), and
            // the first wet one sets the surface.
            int px = ax + (probe & 1) * 3, pz = az + ((probe >> 1) & 1) * 3;
            int t = level.method_8624(class_2902.class_2903.field_13197, px, pz) - 1;
            if (t > level.method_8624(class_2902.class_2903.field_13200, px, pz) - 1) { top = t; break; }
        }
        if (top == Integer.MIN_VALUE) return Integer.MIN_VALUE;
        // Integer division: a spacing of 16 gives a reach of 10, and a spacing of 15 gives 9.
        int reach = 2 + engine.config().gridSpacing() / 2;
        for (int dir = 0; dir < 8; dir++) {
            // Probes go out from (ax+1, az+1); the cell itself is never looked up here.
            int px = ax + 1 + PROBE_DX[dir] * reach, pz = az + 1 + PROBE_DZ[dir] * reach;
            Lake lake = engine.lakeAt(px, pz);
            // The first matching direction wins, in the order of PROBE_DX: the four sides, then
            // the diagonals.
            if (lake != null && Math.abs(top - lake.level()) <= 2) return lake.level();
        }
        return Integer.MIN_VALUE;
    }

    /**
     * Sets {@link StreamBiomeBridge} for a level being readied, as a rebiomed chunk does: the stream biome with
     * minecraft:river's spawn settings, and as stamps the biomes the two rebiome modes paint (for the picked river
     * biome, every river-tagged one).
     */
    static void bridgeBiomes(class_3218 level) {
        class_2378<class_1959> reg = level.method_30349().method_46759(class_7924.field_41236).orElse(null);
        class_6880<class_1959> riverBase = reg == null ? null
                : lookupBiome(reg, class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", "river")));
        if (riverBase == null) return;
        class_6880<class_1959> stream = lookupBiome(reg, STREAM_BIOME);
        if (stream != null) StreamBiomeBridge.set(stream.comp_349(), riverBase.comp_349().method_30966());
        for (int mode : new int[] {Services.PLATFORM.rebiomeStreamsMode(), Services.PLATFORM.rebiomeLakesMode()}) {
            if (mode == 0) continue;
            if (mode == 2 && stream != null) StreamBiomeBridge.noteStamp(stream.comp_349());
            else for (var e : reg.method_29722()) {
                if (lookupBiome(reg, e.getKey()).method_40220(class_6908.field_36511)) StreamBiomeBridge.noteStamp(e.getValue());
            }
        }
    }

    /** Mode 2 paints the stream biome when it is registered; any other mode paints the picked river biome. */
    private static class_6880<class_1959> pickBiome(int mode, class_6880<class_1959> streamBiome, class_6880<class_1959> pickedRiver) {
        return mode == 2 && streamBiome != null ? streamBiome : pickedRiver;
    }

    /**
     * The river biome for a column. With a multi-noise biome source, keeps the column's temperature and
     * humidity and sweeps weirdness (then relaxed continentalness/erosion pairs) until a river biome comes
     * back. Otherwise, or when nothing is found or the probe fails, uses the exact still_life table for the
     * column's biome, then the tag fallbacks, then the given fallback.
     */
    private static class_6880<class_1959> pickRiverBiome(class_5281 level, class_2378<class_1959> reg, int x, int z, int surfY, class_6880<class_1959> fallback) {
        // Read outside the try, because the table lookups below depend on it.
        class_6880<class_1959> columnBiome = level.method_22387(x >> 2, surfY >> 2, z >> 2);
        // Decided once per call: true on every call with caldiag set, otherwise only on the first
        // call in the process.
        boolean diag = Boolean.getBoolean("pritavan.caldiag") || PROBE_LOG_PENDING.compareAndSet(true, false);
        try {
            class_1966 src = level.method_8410().method_14178().method_12129().method_12098();
            if (src instanceof class_4766 multi) {
                // Sampled at quart (biome-cell) coordinates.
                class_6544.class_6553 tp = level.method_8410().method_14178().method_41248().method_42371()
                        .method_40444(x >> 2, surfY >> 2, z >> 2);
                // Weirdness moves away from 0 with alternating sign, so the smallest offset that
                // yields a river wins. The fifth parameter stays 0 for every probe.
                for (float weird : WEIRDNESS_PROBES) {
                    class_6880<class_1959> cand = multi.method_38167(new class_6544.class_6553(tp.comp_112(),
                            tp.comp_113(), tp.comp_114(), tp.comp_115(), class_6544.method_38665(0f), class_6544.method_38665(weird)));
                    if (diag) Constants.LOG.info("[SR-RIVERPICK] at {},{} weirdness={} -> {} (stream water={})",
                            x, z, weird, cand == null ? "null" : cand.method_40230().map(Object::toString).orElse("?"),
                            cand != null && cand.method_40220(class_6908.field_36511));
                    // Keep sweeping past non-river results, oceans included.
                    if (cand != null && cand.method_40220(class_6908.field_36511)) return cand;
                }
                // No river at the column's own terrain values: retry with valley-like ones.
                for (float[] relaxed : RELAXED_VALLEY_PROBES) {
                    long continentalness = Float.isNaN(relaxed[0]) ? tp.comp_114() : class_6544.method_38665(relaxed[0]);
                    long erosion = Float.isNaN(relaxed[1]) ? tp.comp_115() : class_6544.method_38665(relaxed[1]);
                    for (float weird : WEIRDNESS_PROBES) {
                        class_6880<class_1959> cand = multi.method_38167(new class_6544.class_6553(tp.comp_112(),
                                tp.comp_113(), continentalness, erosion, class_6544.method_38665(0f), class_6544.method_38665(weird)));
                        if (cand == null || !cand.method_40220(class_6908.field_36511)) continue;
                        if (diag) Constants.LOG.info("[SR-RIVERPICK] at {},{} relaxed c={} e={} weirdness={} -> {}",
                                x, z, relaxed[0], relaxed[1], weird, cand.method_40230().map(Object::toString).orElse("?"));
                        return cand;
                    }
                }
                if (diag) Constants.LOG.info("[SR-RIVERPICK] at {},{}: no river-tagged biome from any valley probe (source={}) -> falling through to the tables",
                        x, z, src.getClass().getName());
            } else if (diag) {
                Constants.LOG.info("[SR-RIVERPICK] at {},{}: biome source is {} (not MultiNoise) -> tables", x, z, src.getClass().getName());
            }
        } catch (Throwable t) {
            if (diag) Constants.LOG.info("[SR-RIVERPICK] at {},{}: probe failed ({})", x, z, t.toString());
        }

        // Exact table first, then the tag fallbacks.
        class_5321<class_1959> exact = columnBiome.method_40230().map(k -> BIOME_TO_RIVER.get(k)).orElse(null);
        if (exact != null) {
            class_6880<class_1959> nearest = lookupBiome(reg, exact);
            if (nearest != null) return nearest;
        }
        // List order decides: a biome tagged both swamp and jungle gets blackwater_river. If a
        // matched tag's river is unregistered, the next matching tag is tried.
        for (var entry : FALLBACK_BIOMES) {
            if (columnBiome.method_40220(entry.getKey())) {
                class_6880<class_1959> river = lookupBiome(reg, entry.getValue());
                if (river != null) return river;
            }
        }
        return fallback;
    }

    /** River-tagged biomes, or ocean-tagged ones that are not deep ocean. */
    private static boolean isRiverBiome(class_6880<class_1959> biome) {
        return biome.method_40220(class_6908.field_36511)
                || (biome.method_40220(class_6908.field_36509)
                    && !biome.method_40220(class_6908.field_36508));
    }

    /**
     * Null when the key is not registered.
     */
    private static class_6880<class_1959> lookupBiome(class_2378<class_1959> reg, class_5321<class_1959> key) {
        return reg.method_46746(key).map(h -> (class_6880<class_1959>) h).orElse(null);
    }

    /** True if all six neighbours of the block are air. */
    private static boolean isAirSurrounded(class_5281 world, class_2338.class_2339 scratch, int x, int y, int z) {
        return world.method_8320(scratch.method_10103(x, y - 1, z)).method_26215()
                && world.method_8320(scratch.method_10103(x, y + 1, z)).method_26215()
                && world.method_8320(scratch.method_10103(x - 1, y, z)).method_26215()
                && world.method_8320(scratch.method_10103(x + 1, y, z)).method_26215()
                && world.method_8320(scratch.method_10103(x, y, z - 1)).method_26215()
                && world.method_8320(scratch.method_10103(x, y, z + 1)).method_26215();
    }

}
