package dev.pritavan.worldgen;

import com.mojang.serialization.Codec;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.math.Hashing;
import dev.pritavan.core.river.Lake;
import dev.pritavan.flow.FlowTrace;
import dev.pritavan.flow.RawFlowTiles;
import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.bank.BankStyle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_5281;
import net.minecraft.class_5821;
import net.minecraft.class_6880;

/**
 * Cuts the planned streams and lakes into each chunk: per column, from the engine's plan and lakes, it lowers the
 * ground to the bed (ChannelBed, the mouth notch toward an outlet, the channel widened toward a mouth by
 * deltaMouths, bankBlend on the banks, the berm when containmentBerm is on), fills water to the plan's surface (no
 * higher than the ground it cuts into when confineToBanks is on), fills lakes to their level, and lays the bank style's
 * bed, waterline and bank materials. It keeps the chunk's plans for the later features, records the chunk's flow
 * tile and counts the chunk.
 */
public class RiverCarverFeature extends class_3031<class_3111> {
    /** Blocks to an outlet over which the bed notches from the deep bed up to the floor it meets. */
    private static final int MOUTH_REACH = 24;
    /** The highest a lake near an outlet lifts the planned surface. */
    private static final int MOUTH_LAKE_LIFT = 4;
    /** Direction code of still water for {@code streamWaterState}. */
    private static final int STILL = 8;
    /** Deepest a re-skinned water floor lies below its surface. */
    private static final int SKIN_DEPTH = 12;
    private static final int STYLE_SALT = 0x5C1A;
    /** Blocks upstream and downstream of a column whose flow directions tell how the stream bends there. */
    private static final int BEND_REACH = 8;

    /** Chunks inside this area (x, z, radius in blocks) log their carve; armed by {@link #armTraceOverride}. */
    private static volatile int[] traceArea;

    /** The bank environment of a column: wetness and cold in [0, 1], the biome's cohesion and its style. */
    public record BankEnv(double wetness, double cold, double cohesion, BankStyle style) {}

    public RiverCarverFeature(Codec<class_3111> codec) {
        super(codec);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        if (!Services.PLATFORM.generateRivers()) return false;
        class_5281 level = context.method_33652();
        RiverEngine engine = StreamsWorldgen.engine(level);
        if (engine == null) return false;
        class_1923 chunk = new class_1923(context.method_33655());
        return carveChunk(level, engine, chunk.method_8326(), chunk.method_8328());
    }

    /** Carve the chunk whose minimum block is (minX, minZ); true when any block changed. */
    static boolean carveChunk(class_5281 level, RiverEngine engine, int minX, int minZ) {
        CarveCensus.noteChunk();
        FlowTrace.carvedChunks.incrementAndGet();
        StreamsConfig cfg = engine.config();
        boolean streams = Services.PLATFORM.generateStreams();
        boolean lakes = Services.PLATFORM.generateLakes();
        long seed = level.method_8412();
        int minY = level.method_31607();
        int maxY = level.method_31600();
        ColumnPlan[] plans = new ColumnPlan[256];
        float[] dirX = new float[256];
        float[] dirZ = new float[256];
        int[] surfaceY = new int[256];
        int[] bedY = new int[256];
        Arrays.fill(surfaceY, RawFlowTiles.Tile.NO_WATER);
        Arrays.fill(bedY, RawFlowTiles.Tile.NO_WATER);
        HashMap<class_6880<class_1959>, BankEnv> memo = new HashMap<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        boolean changed = false;
        int channelColumns = 0;
        int lakeColumns = 0;
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;
                int i = lx * 16 + lz;
                ColumnPlan plan = engine.plan(x, z);
                plans[i] = plan;
                int ground = level.method_8624(class_2902.class_2903.field_13195, x, z) - 1;
                int lakeLevel = lakes ? engine.lakeSurfaceAt(x, z) : Integer.MIN_VALUE;
                if (lakeLevel != Integer.MIN_VALUE && lakeLevel > minY && lakeLevel < maxY) {
                    BankEnv env = bankEnvAt(level, x, z, lakeLevel, memo, cfg);
                    int floor = Math.min(ground, lakeLevel - 1);
                    changed |= fillColumn(level, pos, x, z, floor, ground, lakeLevel,
                            class_2246.field_10382.method_9564(), null, env.style(),
                            jitter(0.5, seed, x, z, env.style().underwaterNoise()), false);
                    surfaceY[i] = lakeLevel;
                    bedY[i] = floor;
                    lakeColumns++;
                    continue;
                }
                if (!streams || plan == ColumnPlan.NONE || !plan.inCorridor() && !inDelta(plan, cfg)) continue;
                pos.method_10103(x, Math.max(ground, minY), z);
                if (StreamBiomeBlacklist.isBlocked(level.method_23753(pos))) continue;
                int water = plan.waterSurfaceY();
                if (plan.distToOutlet() <= MOUTH_REACH) {
                    int nearLake = nearbyLakeLevel(engine, x, z, minY, maxY + 1);
                    if (nearLake != Integer.MIN_VALUE) {
                        water = Math.max(water, Math.min(nearLake, plan.waterSurfaceY() + MOUTH_LAKE_LIFT));
                    }
                }
                if (water <= minY || water >= maxY) continue;
                BankEnv env = bankEnvAt(level, x, z, water, memo, cfg);
                int dir = dir8(plan.fluidFlowDirX(), plan.fluidFlowDirZ());
                if (plan.inChannel() || inDelta(plan, cfg)) {
                    if (cfg.confineToBanks()) water = Math.min(water, ground);
                    double cohesion = effectiveCohesion(level, env, x, ground, z);
                    int depth = ChannelBed.bedDepth(plan, cfg, cohesion, env.wetness(), env.cold(), seed, x, z,
                            water, ground, braidOverlap(engine, x, z), bend(engine, plan, x, z));
                    int floor = water - depth;
                    if (ground < water) {
                        // Offshore: the bed notches from the floor it meets down to the deep bed over the mouth reach.
                        floor = ground > plan.bedY() ? mouthNotch(ground, plan.bedY(), plan.distToOutlet()) : ground;
                    }
                    class_2680 top = fallsHere(engine, plan, x, z, water)
                            ? Services.PLATFORM.streamFallingState(dir) : null;
                    changed |= fillColumn(level, pos, x, z, floor, ground, water,
                            Services.PLATFORM.streamWaterState(dir), top, env.style(),
                            jitter(plan.distance() / Math.max(1e-6, plan.width()), seed, x, z,
                                    env.style().underwaterNoise()), depth == 0);
                    surfaceY[i] = water;
                    bedY[i] = floor;
                    dirX[i] = (float) plan.fluidFlowDirX();
                    dirZ[i] = (float) plan.fluidFlowDirZ();
                    channelColumns++;
                } else {
                    changed |= carveBank(level, engine, cfg, pos, plan, env, seed, x, z, ground, water);
                }
            }
        }
        ChunkPlanCache.put(engine, minX, minZ, plans);
        RawFlowTiles.put(minX >> 4, minZ >> 4, new RawFlowTiles.Tile(dirX, dirZ, surfaceY, bedY));
        int[] area = traceArea;
        if (area != null && Math.abs(minX + 8 - area[0]) <= area[2] + 8 && Math.abs(minZ + 8 - area[1]) <= area[2] + 8) {
            Constants.LOG.info("[SR-CARVE] chunk ({},{}): {} channel columns, {} lake columns, changed={}",
                    minX >> 4, minZ >> 4, channelColumns, lakeColumns, changed);
        }
        return changed;
    }

    /**
     * One wet column: air from the water surface up through the old ground, water down to the floor, and the
     * style's bed (or point bar) on the floor, picked from its list at {@code fraction}. {@code top}, when not
     * null, replaces the surface block (a fall).
     */
    private static boolean fillColumn(class_5281 level, class_2338.class_2339 pos, int x, int z, int floor, int ground,
                                      int water, class_2680 waterState, class_2680 top, BankStyle style,
                                      double fraction, boolean bar) {
        boolean changed = false;
        class_2680 air = class_2246.field_10124.method_9564();
        for (int y = ground; y > water; y--) {
            changed |= set(level, pos.method_10103(x, y, z), air);
        }
        for (int y = water; y > floor; y--) {
            changed |= set(level, pos.method_10103(x, y, z), y == water && top != null ? top : waterState);
        }
        if (style != null && style.zoneEnabled(BankStyle.BED)) {
            class_2680 bed = style.zoneBlock(BankStyle.BED, fraction, bar);
            if (bed != null && !BankStyle.isChameleon(bed)) {
                pos.method_10103(x, floor, z);
                if (!level.method_8320(pos).method_26215()) changed |= set(level, pos, bed);
            }
        }
        return changed;
    }

    /**
     * A bank column: the ground lowered toward the water by bankBlend (raised over a covering lake), the berm up
     * to the water surface where the ground lies below it, and the waterline or bank material on top.
     */
    private static boolean carveBank(class_5281 level, RiverEngine engine, StreamsConfig cfg, class_2338.class_2339 pos,
                                     ColumnPlan plan, BankEnv env, long seed, int x, int z, int ground, int water) {
        class_2680 surface = level.method_8320(pos.method_10103(x, ground, z));
        int floor = Math.min(ground, water + (int) Math.round(plan.bankBlend() * Math.max(0, ground - water)));
        if (floor < ground && engine.lakeAt(x, z) == null && plan.distToOutlet() > MOUTH_REACH) {
            int covering = adjacentCoveringLakeLevel(engine, x, z);
            if (covering != Integer.MIN_VALUE && ground > covering && floor <= covering) {
                floor = Math.min(ground, covering + 1);
            }
        }
        boolean berm = cfg.containmentBerm() && ground < water && !plan.terminal()
                && !(Services.PLATFORM.bermYieldToStreams() && engine.inAnyChannel(x, z));
        if (berm) floor = water;
        boolean changed = false;
        class_2680 air = class_2246.field_10124.method_9564();
        for (int y = ground; y > floor; y--) {
            changed |= set(level, pos.method_10103(x, y, z), air);
        }
        BankStyle style = env.style();
        int zone = floor >= water - style.waterlineBelow() && floor <= water + style.waterlineAbove()
                ? BankStyle.WATERLINE : BankStyle.BANK;
        // Along the zone's list from its lowest block upward, jittered by the above-water noise.
        double height = (floor - (water - style.waterlineBelow())) / (double) (style.waterlineBelow() + style.waterlineAbove() + 1);
        class_2680 cover = style.zoneEnabled(zone)
                ? style.zoneBlock(zone, jitter(height, seed, x, z, style.aboveWaterNoise())) : null;
        // A chameleon entry, or none, takes the ground's own surface block.
        if (cover == null || BankStyle.isChameleon(cover)) cover = surface.method_26215() ? null : surface;
        if (berm) {
            class_2680 fill = cover != null ? cover : class_2246.field_10566.method_9564();
            for (int y = ground + 1; y < floor; y++) {
                pos.method_10103(x, y, z);
                if (level.method_8320(pos).method_26215() || !level.method_8320(pos).method_26227().method_15769()) {
                    changed |= set(level, pos, fill);
                }
            }
        }
        if (cover != null && (floor != ground || zone == BankStyle.WATERLINE || berm)) {
            changed |= set(level, pos.method_10103(x, floor, z), cover);
        }
        return changed;
    }

    /**
     * A zone-list fraction: {@code base} (clamped to [0, 1)) moved by up to {@code noise} either way by a seeded
     * value per column, so a style's list blends at its bands rather than switching on a line.
     */
    private static double jitter(double base, long seed, int x, int z, float noise) {
        double f = base + (Hashing.unit(seed, x, z, STYLE_SALT) - 0.5) * 2 * noise;
        return Math.min(0.999, Math.max(0, f));
    }

    private static boolean set(class_5281 level, class_2338 pos, class_2680 state) {
        if (level.method_8320(pos) == state) return false;
        return level.method_8652(pos, state, 2);
    }

    /** Smoothstep from the floor met at the outlet to the deep bed {@link #MOUTH_REACH} blocks upstream. */
    static int mouthNotch(int ground, int deepBed, double distToOutlet) {
        double t = distToOutlet >= Double.MAX_VALUE / 2 ? 1.0 : Math.min(1.0, distToOutlet / MOUTH_REACH);
        return (int) Math.round(ground + (deepBed - ground) * (t * t * (3.0 - 2.0 * t)));
    }

    /** Whether the water drops here: the next column downstream lies more than a block lower. */
    private static boolean fallsHere(RiverEngine engine, ColumnPlan plan, int x, int z, int water) {
        double len = Math.hypot(plan.flowDirX(), plan.flowDirZ());
        if (len < 1e-6) return false;
        ColumnPlan next = engine.plan(x + (int) Math.round(plan.flowDirX() / len),
                z + (int) Math.round(plan.flowDirZ() / len));
        return next.inChannel() && next.waterSurfaceY() < water - 1;
    }

    /** 0..7 (0 east, 2 south, 4 west, 6 north) for a direction, or {@link #STILL} for none. */
    static int dir8(double dx, double dz) {
        if (Math.hypot(dx, dz) < 1e-6) return STILL;
        return Math.floorMod((int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4)), 8);
    }

    /**
     * The bank environment at a column: wetness and cold from its biome at the water surface, and the biome's
     * bank style and cohesion; memoised per biome in {@code memo}.
     */
    public static BankEnv bankEnvAt(class_5281 level, int x, int z, int waterY,
                                    HashMap<class_6880<class_1959>, BankEnv> memo, StreamsConfig cfg) {
        class_6880<class_1959> biome = level.method_23753(new class_2338(x, waterY, z));
        BankEnv env = memo.get(biome);
        if (env != null) return env;
        double wetness = Math.min(1, Math.max(cfg.wetnessDryFloor(),
                Services.PLATFORM.biomeWetness(biome) * cfg.wetnessMultiplier()));
        double temperature = biome.comp_349().method_8712();
        double cold = Math.min(1, Math.max(0, (0.3 - temperature) / 0.45));
        BankStyle style = styleFor(level, biome);
        env = new BankEnv(wetness, cold, style.cohesionOr(biome), style);
        memo.put(biome, env);
        return env;
    }

    /** The cohesion the bed sees: the biome's, firmer on high ground well above the sea. */
    public static double effectiveCohesion(class_5281 level, BankEnv env, int x, int ground, int z) {
        double lift = Math.max(0, ground - level.method_8615() - 32) / 128.0;
        return Math.min(1, env.cohesion() + lift);
    }

    /** How far (0..1) a runner-up stream's channel overlaps this column: 1 on its centreline, 0 outside it. */
    public static double braidOverlap(RiverEngine engine, int x, int z) {
        ColumnPlan alt = engine.altPlan(x, z);
        if (alt == null || !alt.inChannel() || alt.width() <= 0) return 0;
        return Math.max(0, Math.min(1, 1 - alt.distance() / alt.width()));
    }

    /**
     * How the stream bends at a column, in [-1, 1]: the sine of the turn from its direction {@value #BEND_REACH}
     * blocks upstream to its direction as far downstream, positive for a turn to the right of the flow; 0 on a
     * straight reach, where either end leaves the corridor, or without bendAsymmetry.
     */
    public static double bend(RiverEngine engine, ColumnPlan plan, int x, int z) {
        if (engine.config().hydraulics().bendAsymmetry() <= 0) return 0;
        int dx = (int) Math.round(plan.flowDirX() * BEND_REACH);
        int dz = (int) Math.round(plan.flowDirZ() * BEND_REACH);
        ColumnPlan up = engine.plan(x - dx, z - dz);
        ColumnPlan down = engine.plan(x + dx, z + dz);
        if (!up.inCorridor() || !down.inCorridor()) return 0;
        return up.flowDirX() * down.flowDirZ() - up.flowDirZ() * down.flowDirX();
    }

    /**
     * Whether a column lies in the channel as deltaMouths widens it toward the mouth: within {@link #MOUTH_REACH}
     * blocks of an outlet the half-width grows linearly up to (1 + deltaMouths) times itself at the mouth.
     */
    static boolean inDelta(ColumnPlan plan, StreamsConfig cfg) {
        double fan = cfg.hydraulics().deltaMouths() * (1 - plan.distToOutlet() / MOUTH_REACH);
        return fan > 0 && plan.distance() <= plan.width() * (1 + fan);
    }

    /** The level of a lake within one lake cell of the column, if inside [minY, maxY); else MIN_VALUE. */
    public static int nearbyLakeLevel(RiverEngine engine, int x, int z, int minY, int maxY) {
        Lake lake = engine.lakeNear(x, z, 1);
        if (lake == null || lake.level() < minY || lake.level() >= maxY) return Integer.MIN_VALUE;
        return lake.level();
    }

    /** The highest level of a lake covering one of the eight neighbouring columns, or MIN_VALUE. */
    public static int adjacentCoveringLakeLevel(RiverEngine engine, int x, int z) {
        int best = Integer.MIN_VALUE;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                Lake lake = engine.lakeAt(x + dx, z + dz);
                if (lake != null) best = Math.max(best, lake.level());
            }
        }
        return best;
    }

    /** The bank style of a biome: an exact-id match first, then a tag match, else the built-in default. */
    static BankStyle styleFor(class_5281 level, class_6880<class_1959> biome) {
        if (Services.PLATFORM.customBanks()) {
            var registry = level.method_30349().method_46759(BankStyle.REGISTRY_KEY);
            if (registry.isPresent()) {
                var key = biome.method_40230().orElse(null);
                BankStyle byTag = null;
                for (BankStyle style : registry.get()) {
                    if (!style.enabled() || style.excluded(biome)) continue;
                    if (style.matchesExact(key)) return style;
                    if (byTag == null && style.matchesTags(biome)) byTag = style;
                }
                if (byTag != null) return byTag;
            }
        }
        return DEFAULT_STYLE;
    }

    /** The style a biome without one gets: the codec's defaults (gravel bed, coarse dirt waterline, chameleon bank). */
    static final BankStyle DEFAULT_STYLE = new BankStyle(List.of(), List.of(), true,
            List.of(class_2246.field_10255.method_9564()), List.of(class_2246.field_10253.method_9564()),
            List.of(BankStyle.CHAMELEON), true, true, true, 1, 1, 0.18F, 0.18F, List.of(), List.of(), -1, List.of());

    /**
     * Lay bank materials under all surface water of a chunk, not only the mod's: with scope 1 or more the floor
     * under each water column (within {@value #SKIN_DEPTH} blocks of its surface) takes the style's bed.
     */
    public static void skinAllWater(class_5281 world, int minX, int minZ, int scope) {
        if (scope <= 0) return;
        long seed = world.method_8412();
        HashMap<class_6880<class_1959>, BankStyle> styles = new HashMap<>();
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = minX + lx;
                int z = minZ + lz;
                int top = world.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
                if (!world.method_8316(pos.method_10103(x, top, z)).method_15767(class_3486.field_15517)) continue;
                int y = top;
                while (y > top - SKIN_DEPTH && !world.method_8316(pos.method_10103(x, y, z)).method_15769()) y--;
                class_2680 floor = world.method_8320(pos);
                if (y <= top - SKIN_DEPTH || floor.method_26215() || !floor.method_26227().method_15769()) continue;
                BankStyle style = styles.computeIfAbsent(world.method_23753(pos), biome -> styleFor(world, biome));
                if (!style.zoneEnabled(BankStyle.BED)) continue;
                class_2680 bed = style.zoneBlock(BankStyle.BED, jitter(0.5, seed, x, z, style.underwaterNoise()));
                if (bed != null && !BankStyle.isChameleon(bed)) set(world, pos, bed);
            }
        }
    }

    /** Log one chunk's carve whenever a chunk within {@code r} blocks of (x, z) is carved (after a regeneration). */
    public static void armTraceOverride(int x, int z, int r) {
        traceArea = new int[]{x, z, r};
        Constants.LOG.info("[SR-CARVE] carve trace armed within {} blocks of ({},{})", r, x, z);
    }

    /**
     * Log a map of the water around {@code pos}, one character per column: '~' stream water, 'L' lake water,
     * 'o' other water, '!' a planned channel left dry, '.' dry ground.
     */
    public static void waterMap(class_3218 level, class_2338 pos, int radiusChunks) {
        RiverEngine engine = StreamsWorldgen.engine(level);
        if (engine == null) {
            Constants.LOG.info("[SR-WATERMAP] no engine (rivers off?)");
            return;
        }
        int r = radiusChunks * 16;
        int cx = pos.method_10263();
        int cz = pos.method_10260();
        StringBuilder map = new StringBuilder();
        int[] counts = new int[5];
        class_2338.class_2339 cursor = new class_2338.class_2339();
        for (int z = cz - r; z <= cz + r; z++) {
            map.append('\n');
            for (int x = cx - r; x <= cx + r; x++) {
                if (!level.method_8393(x >> 4, z >> 4)) {
                    map.append(' ');
                    continue;
                }
                int top = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
                boolean wet = level.method_8316(cursor.method_10103(x, top, z)).method_15767(class_3486.field_15517);
                ColumnPlan plan = engine.plan(x, z);
                int kind = wet ? (engine.lakeSurfaceAt(x, z) != Integer.MIN_VALUE ? 1 : plan.inChannel() ? 0 : 2)
                        : plan.inChannel() ? 3 : 4;
                counts[kind]++;
                map.append("~Lo!.".charAt(kind));
            }
        }
        Constants.LOG.info("[SR-WATERMAP] around ({},{}), radius {} blocks: stream {} lake {} other {} dry-channel {} dry {}{}",
                cx, cz, r, counts[0], counts[1], counts[2], counts[3], counts[4], map);
    }
}
