package dev.pritavan.worldgen;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.config.HydraulicGeometry;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.flow.RawFlowTileStore;
import dev.pritavan.flow.RawFlowTiles;
import dev.pritavan.flow.StreamFlowGrid;
import dev.pritavan.platform.Services;
import dev.pritavan.platform.services.IPlatformHelper;
import dev.pritavan.worldgen.bank.BankFallenLogFeature;
import dev.pritavan.worldgen.bank.BankRockFeature;
import dev.pritavan.worldgen.bank.BankTemplateFeature;
import dev.pritavan.worldgen.regionprep.FormSampler;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_1966;
import net.minecraft.class_1959;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3195;
import net.minecraft.class_3218;
import net.minecraft.class_3449;
import net.minecraft.class_5218;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_6544;
import net.minecraft.class_6796;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * The mod's world generation: its features, the placed features added to overworld biomes, the tags the code
 * reads, and one {@link RiverEngine} per overworld, made on first demand. The engine last made is the active one,
 * which code without a level (carvers, structures) asks.
 */
public final class StreamsWorldgen {
    public static final class_2960 RIVER_CARVER_ID = id("river_carver");
    public static final class_2960 STREAM_VEGETATION_ID = id("stream_vegetation");
    public static final class_2960 SNOW_CLEANUP_ID = id("snow_cleanup");
    public static final class_2960 RIVER_FLOW_ID = id("river_flow");
    public static final class_2960 WATER_SKIN_ID = id("water_skin");
    public static final class_2960 BANK_ROCK_ID = id("bank_rock");
    public static final class_2960 FALLEN_LOG_ID = id("fallen_log");
    public static final class_2960 BANK_TEMPLATE_ID = id("bank_template");

    public static final RiverCarverFeature RIVER_CARVER = new RiverCarverFeature(class_3111.field_24893);
    public static final StreamVegetationFeature STREAM_VEGETATION = new StreamVegetationFeature(class_3111.field_24893);
    public static final StreamSnowCleanupFeature SNOW_CLEANUP = new StreamSnowCleanupFeature(class_3111.field_24893);
    public static final StreamRiverFlowFeature RIVER_FLOW = new StreamRiverFlowFeature(class_3111.field_24893);
    public static final WaterSkinFeature WATER_SKIN = new WaterSkinFeature(class_3111.field_24893);
    public static final BankRockFeature BANK_ROCK = new BankRockFeature(BankRockFeature.Config.CODEC);
    public static final BankFallenLogFeature FALLEN_LOG = new BankFallenLogFeature(BankFallenLogFeature.Config.CODEC);
    public static final BankTemplateFeature BANK_TEMPLATE = new BankTemplateFeature(BankTemplateFeature.Config.CODEC);

    /** Placed features, one per stream feature, of the same ids (data/pritavan/worldgen/placed_feature). */
    public static final class_5321<class_6796> RIVER_PLACED = placed(RIVER_CARVER_ID);
    public static final class_5321<class_6796> WATER_SKIN_PLACED = placed(WATER_SKIN_ID);
    public static final class_5321<class_6796> STREAM_VEGETATION_PLACED = placed(STREAM_VEGETATION_ID);
    public static final class_5321<class_6796> SNOW_CLEANUP_PLACED = placed(SNOW_CLEANUP_ID);
    public static final class_5321<class_6796> RIVER_FLOW_PLACED = placed(RIVER_FLOW_ID);

    /** Entity types that drift with a stream's current. */
    public static final class_6862<class_1299<?>> DRIFTS_IN_CURRENT = class_6862.method_40092(class_7924.field_41266, id("drifts_in_current"));
    /** Entity types a stream's current never pushes. */
    public static final class_6862<class_1299<?>> IGNORES_CURRENT = class_6862.method_40092(class_7924.field_41266, id("ignores_current"));
    /** Biomes whose stream banks get no grass. */
    public static final class_6862<class_1959> NO_BANK_GRASS = class_6862.method_40092(class_7924.field_41236, id("no_bank_grass"));
    /** Placed features the bank flora never borrows from a biome. */
    public static final class_6862<class_6796> BIOME_BOOST_EXCLUDED = class_6862.method_40092(class_7924.field_41245, id("biome_boost_excluded"));
    /** Blocks underwater flora may grow on. */
    public static final class_6862<class_2248> UNDERWATER_VEGETATION_FLOOR = class_6862.method_40092(class_7924.field_41254, id("underwater_vegetation_floor"));
    /** Structures kept where they stand even on a stream. */
    public static final class_6862<class_3195> ALWAYS_GENERATES = class_6862.method_40092(class_7924.field_41246, id("always_generates"));

    /**
     * Features whose footprint reaches well beyond their origin, by feature id, with the radius in blocks that
     * must stay clear of stream corridors.
     */
    private static final Map<class_2960, Integer> WIDE_FEATURES = Map.of(
            class_2960.method_60655("minecraft", "lake"), 8,
            class_2960.method_60655("minecraft", "iceberg"), 8,
            class_2960.method_60655("minecraft", "fossil"), 8,
            class_2960.method_60655("minecraft", "geode"), 6,
            class_2960.method_60655("minecraft", "disk"), 4,
            class_2960.method_60655("minecraft", "huge_brown_mushroom"), 3,
            class_2960.method_60655("minecraft", "huge_red_mushroom"), 3);

    private static final ConcurrentHashMap<class_3218, RiverEngine> ENGINES = new ConcurrentHashMap<>();
    private static volatile RiverEngine active;
    private static volatile class_3218 activeLevel;

    private StreamsWorldgen() {}

    private static class_2960 id(String path) {
        return class_2960.method_60655("pritavan", path);
    }

    private static class_5321<class_6796> placed(class_2960 id) {
        return class_5321.method_29179(class_7924.field_41245, id);
    }

    /**
     * The river engine of the level's world, made on first demand; null when rivers are off or the level is not
     * the overworld (the mod's features are added to overworld biomes only).
     */
    public static RiverEngine engine(class_5281 level) {
        if (!Services.PLATFORM.generateRivers()) return null;
        class_3218 world = level instanceof class_3218 serverLevel ? serverLevel : level.method_8410();
        if (world == null || world.method_27983() != class_1937.field_25179) return null;
        RiverEngine engine = ENGINES.get(world);
        if (engine != null) return engine;
        synchronized (StreamsWorldgen.class) {
            engine = ENGINES.get(world);
            if (engine == null) {
                engine = createEngine(world);
                ENGINES.put(world, engine);
                active = engine;
                activeLevel = world;
                startPieces(world, engine);
            }
        }
        return engine;
    }

    /** The level's engine if one was made, never making one. */
    public static RiverEngine engineIfPresent(class_3218 level) {
        return ENGINES.get(level);
    }

    /** The engine of the active (overworld) world, or null. */
    public static RiverEngine active() {
        return active;
    }

    /**
     * The settings of a new engine: the platform's values over StreamsConfig's defaults. Head chains of fewer
     * grid steps than minStreamLength blocks take are dropped; with streams or lakes off no cell is ever enough
     * for a stream, or large enough for a lake.
     */
    static StreamsConfig configFor(int seaLevel) {
        IPlatformHelper p = Services.PLATFORM;
        StreamsConfig cfg = StreamsConfig.defaults(p.gridSpacing(), p.widthScale(), p.plateScale(), p.terrainSampleSpacing(),
                        p.valleySnapRadius())
                .withSeaLevel(seaLevel)
                .withOutletBiomes(p.outletBiomes())
                .withLakeArea(p.lakeMinArea(), p.lakeMaxArea())
                .withMinLengthScope(p.minLengthScope())
                .withMinSeaChainNodes((int) Math.ceil(p.minStreamLength() / (double) Math.max(1, p.gridSpacing())) + 1)
                .withWetnessMultiplier(p.wetnessMultiplier())
                .withWetnessDryFloor(p.wetnessDryFloor())
                .withConnect(p.connectNearbyWater(), p.connectRadius())
                .withSinkRooted(p.sinkRooted())
                .withGrowDensity(p.growDensity())
                .withConfineToBanks(p.confineToBanks())
                .withContainmentBerm(p.containmentBerm())
                .withAppearance(p.meanderStrength(), p.baseWidth(), p.maxWidth(), p.streamDepth())
                .withBankNoise(p.bankNoise())
                .withHydraulics(new HydraulicGeometry(p.widthFollowsSlope(), p.widthFollowsClimate(),
                        p.widthVariation(), p.depthFollowsTerrain(), p.bendAsymmetry(), p.channelBars(),
                        p.deltaMouths()));
        if (!p.generateStreams()) cfg = cfg.withMinRiverAccumulation(Double.POSITIVE_INFINITY);
        if (!p.generateLakes()) cfg = cfg.withLakeArea(Double.POSITIVE_INFINITY, cfg.lakeMaxArea());
        return cfg;
    }

    /**
     * The mod's folder for this level in the world folder: {@code <world>/pritavan/<dimension path>}, under a folder
     * of the dimension's namespace unless that is minecraft.
     */
    static Path levelFolder(class_3218 level) {
        class_2960 id = level.method_27983().method_29177();
        Path mod = level.method_8503().method_27050(class_5218.field_24188).resolve("pritavan");
        return (id.method_12836().equals("minecraft") ? mod : mod.resolve(id.method_12836())).resolve(id.method_12832());
    }

    /** Make the engine of an overworld from its generator, seed, biomes and the settings. */
    private static RiverEngine createEngine(class_3218 level) {
        class_2794 generator = level.method_14178().method_12129();
        long seed = level.method_8412();
        StreamsConfig cfg = configFor(generator.method_16398());
        // A world keeps the terrain mode it was first decided with, since its streams were traced on those heights.
        Boolean recorded = TerrainModeStore.readMode(level, seed);
        class_7138 noise = level.method_14178().method_41248();
        FormSampler sampler = Boolean.FALSE.equals(recorded)
                ? new FormSampler(null, (x, z) ->
                        generator.method_16397(x, z, class_2902.class_2903.field_13195, level, noise) - 1, level,
                        RiverFlowFields.classifierFor(level))
                : FormSampler.forLevel(level);
        if (recorded == null) TerrainModeStore.writeMode(level, seed, sampler.usesForm());
        class_1966 biomes = generator.method_12098();
        class_6544.class_6552 climate = noise.method_42371();
        int seaQuart = cfg.seaLevel() >> 2;
        BiomeSpec outlets = BiomeSpec.parse(cfg.outletBiomes());
        return new RiverEngine(cfg, seed,
                sampler,
                (x, z) -> Math.min(1, Math.max(0,
                        Services.PLATFORM.biomeWetness(biomes.method_38109(x >> 2, seaQuart, z >> 2, climate)))),
                outlets.isEmpty() ? null
                        : (x, z) -> outlets.matches(biomes.method_38109(x >> 2, seaQuart, z >> 2, climate)),
                levelFolder(level).resolve("plates"));
    }

    /** A list of biome ids and {@code #tag} ids, comma-separated, as the outletBiomes setting gives it. */
    private record BiomeSpec(List<class_2960> ids, List<class_6862<class_1959>> tags) {
        static BiomeSpec parse(String spec) {
            List<class_2960> ids = new ArrayList<>();
            List<class_6862<class_1959>> tags = new ArrayList<>();
            for (String part : spec == null ? new String[0] : spec.split(",")) {
                String entry = part.trim();
                boolean tag = entry.startsWith("#");
                if (tag) entry = entry.substring(1);
                class_2960 id = entry.isEmpty() ? null : class_2960.method_12829(entry);
                if (id == null) continue;
                if (tag) tags.add(class_6862.method_40092(class_7924.field_41236, id));
                else ids.add(id);
            }
            return new BiomeSpec(ids, tags);
        }

        boolean isEmpty() {
            return ids.isEmpty() && tags.isEmpty();
        }

        boolean matches(class_6880<class_1959> biome) {
            if (biome.method_40230().map(key -> ids.contains(key.method_29177())).orElse(false)) return true;
            for (class_6862<class_1959> tag : tags) {
                if (biome.method_40220(tag)) return true;
            }
            return false;
        }
    }

    /** Start what waits for a new engine: the stores and probes, the biome probe and bridge, the stall watch, the warm-up. */
    private static void startPieces(class_3218 level, RiverEngine engine) {
        long seed = level.method_8412();
        Path folder = levelFolder(level);
        RiverFlowFields.initStore(folder.resolve("fields"), seed);
        RawFlowTileStore.initStore(folder.resolve("tiles"));
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        int seaLevel = engine.config().seaLevel();
        RiverFlowFields.setWaterProbe((x, z) ->
                generator.method_16397(x, z, class_2902.class_2903.field_13195, level, noise) - 1 < seaLevel);
        RiverFlowField.OrientationField density = RiverFlowFields.orientationFor(level);
        if (density != null) RiverFlowFields.setDeepChannelProbe(deepChannelProbe(level, generator, noise, density, seaLevel));
        class_1966 biomes = generator.method_12098();
        class_6544.class_6552 climate = noise.method_42371();
        StreamBiomeBridge.landProbe = (qx, qy, qz) -> biomes.method_38109(qx, qy, qz, climate);
        StreamSnowCleanupFeature.bridgeBiomes(level);
        ChunkStallWatch.start(level.method_8503());
        StreamPrefetcher.warmWorldOrigin(engine);
        Constants.LOG.info("[SR-ENGINE] river engine ready for {} (seed {}, sea level {})",
                level.method_27983().method_29177(), seed, seaLevel);
    }

    /**
     * Underground verdicts at river level from the generator: solid where the density at sea level is above zero,
     * else roofed when the ground above stands over the sea, else open; an open floor is shallow within 3 blocks
     * of the sea surface and deep below that.
     */
    private static RiverFlowField.DeepChannelProbe deepChannelProbe(class_3218 level, class_2794 generator,
            class_7138 noise, RiverFlowField.OrientationField density, int seaLevel) {
        return new RiverFlowField.DeepChannelProbe() {
            @Override
            public boolean channelAt(int wx, int wz) {
                return verdictAt(wx, wz) == 0;
            }

            @Override
            public int verdictAt(int wx, int wz) {
                if (density.sample(wx, wz) > 0) return 2;
                return top(wx, wz) > seaLevel + 1 ? 0 : 1;
            }

            @Override
            public int floorClass(int wx, int wz) {
                if (verdictAt(wx, wz) == 2) return 0;
                int depth = seaLevel - top(wx, wz);
                return depth <= 0 ? 0 : depth <= 3 ? 1 : 2;
            }

            private int top(int wx, int wz) {
                return generator.method_16397(wx, wz, class_2902.class_2903.field_13195, level, noise) - 1;
            }
        };
    }

    /** Forget every engine and the process-wide worldgen state, so a later server in this process starts clean. */
    public static void clearActive() {
        synchronized (StreamsWorldgen.class) {
            active = null;
            activeLevel = null;
            ENGINES.clear();
        }
        ChunkPlanCache.clear();
        StreamBiomeBridge.clear();
        RiverFlowFields.clear();
        StreamFlowGrid.clear();
        RawFlowTiles.clear();
        RawFlowTileStore.initStore(null);
        StreamVegetationFeature.releaseWorld();
    }

    /** Drop what is kept for one level when it unloads. */
    public static void unloadLevel(class_3218 world) {
        RiverFlowFields.unloadLevel(world);
        StructurePromises.forget(world);
        RiverEngine engine;
        synchronized (StreamsWorldgen.class) {
            engine = ENGINES.remove(world);
            if (engine != null && engine == active) {
                active = null;
                activeLevel = null;
            }
        }
        if (engine != null) ChunkPlanCache.forget(engine);
    }

    /**
     * Whether a wide feature placed at (x, z) would reach into a stream corridor. Only the features of
     * {@link #WIDE_FEATURES} are checked, over their radius every 2 blocks.
     */
    public static boolean wideFeatureBlocked(RiverEngine engine, class_3031<?> feature, int x, int z) {
        if (engine == null || feature == null) return false;
        class_2960 id = class_7923.field_41144.method_10221(feature);
        Integer radius = id == null ? null : WIDE_FEATURES.get(id);
        if (radius == null) return false;
        for (int dz = -radius; dz <= radius; dz += 2) {
            for (int dx = -radius; dx <= radius; dx += 2) {
                if (engine.inCorridor(x + dx, z + dz)) return true;
            }
        }
        return false;
    }

    /** Whether a structure start's chunk, with 8 blocks around it, holds a stream corridor of the active engine. */
    public static boolean structureFootprintOnStream(class_3449 start) {
        RiverEngine engine = active;
        if (engine == null || start == null) return false;
        return engine.corridorNearChunk(start.method_34000().method_8326(), start.method_34000().method_8328(), 8);
    }

    /** Whether the structure is tagged {@link #ALWAYS_GENERATES} in the active world. */
    public static boolean structureAlwaysGenerates(class_3195 structure) {
        class_2378<class_3195> registry = structures();
        if (registry == null) return false;
        class_2960 key = registry.method_10221(structure);
        return key != null && registry.method_10223(key).map(entry -> entry.method_40220(ALWAYS_GENERATES)).orElse(false);
    }

    /** The structure's registry id in the active world, or null when unknown. */
    public static String structureId(class_3195 structure) {
        class_2378<class_3195> registry = structures();
        if (registry == null) return null;
        class_2960 key = registry.method_10221(structure);
        return key == null ? null : key.toString();
    }

    /** Whether a start of the structure was promised in chunk (chunkX, chunkZ) of the active world. */
    public static boolean structurePromisedAt(String id, int chunkX, int chunkZ) {
        class_3218 level = activeLevel;
        return level != null && StructurePromises.promised(level, id, chunkX, chunkZ);
    }

    /**
     * Whether a structure's generation point lies on stream or lake water of the active engine. A point on dry
     * ground asked for with a promise id (a search from outside generation) is promised, so the structure found
     * there is generated later even if a stream runs by.
     */
    public static boolean generationPointOnWater(int x, int y, int z, String promiseId) {
        RiverEngine engine = active;
        class_3218 level = activeLevel;
        if (engine == null || level == null) return false;
        boolean onWater = engine.plan(x, z).inChannel() || engine.lakeAt(x, z) != null;
        if (!onWater && promiseId != null) StructurePromises.promise(level, promiseId, x >> 4, z >> 4);
        return onWater;
    }

    private static class_2378<class_3195> structures() {
        class_3218 level = activeLevel;
        return level == null ? null : level.method_30349().method_46759(class_7924.field_41246).orElse(null);
    }
}
