/*
 * Holds the mod's settings as a static registry of typed entries, one per key, each built with its
 * default, doc and tab and appended to a shared list in declaration order, so common keys come
 * before client ones. load reads each side's file into a key-to-text map and puts every setting of
 * that side in force, falling back to the default. A daemon watcher reruns that per-side read when
 * a file changes, and setValues puts new values in force before rewriting only their lines.
 * Loading and saving hold the class monitor, while the accessors and snapshotOrdered read volatile
 * fields without it. A missing file is created from the settings' docs and the values then in
 * force.
 */
package dev.pritavan.fabric;

import dev.pritavan.Constants;
import dev.pritavan.core.config.QualityPreset;
import dev.pritavan.platform.Services;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The mod's settings, kept in two commented files in the config directory:
 * {@value #COMMON_FILE} (world generation and how water behaves, read on server and client) and
 * {@value #CLIENT_FILE} (particles, sound and screens). Each line {@code key = value} sets one
 * key; the comment above it is its doc, which the config screen also shows as the tooltip, and the
 * key's category is its tab there.
 *
 * <p>Every value is held in a volatile field and read without allocation, so any thread may call
 * the accessors at any time. {@link #load()} rereads both files, {@link #startWatching()} rereads
 * a file edited while the game runs, and {@link #setValues} is the one save path.
 */
public final class StreamsConfigFabric {
    /** World generation and water settings. */
    static final String COMMON_FILE = "pritavan-common.cfg";
    /** Client-only settings. */
    static final String CLIENT_FILE = "pritavan-client.cfg";

    /** {@code key = value}; the value is the rest of the line, trimmed. */
    private static final Pattern LINE = Pattern.compile("^\\s*([A-Za-z][A-Za-z0-9_]*)\\s*=(.*)$");

    /**
     * Decides which of a Setting's fields holds its parsed value: BOOL uses b, INT uses i, DOUBLE
     * uses d, and TEXT and PRESET share o, as a String and a QualityPreset respectively; the
     * accessors cast o to match.
     */
    private enum Type { BOOL, INT, DOUBLE, TEXT, PRESET }

    /** Every setting, common ones first, in file order. Filled by the Setting constructor. */
    private static final List<Setting> ALL = new ArrayList<>();

    /** One setting: what it is, and the value in force. */
    private static final class Setting {
        /**
         * Matched against the left-hand side of a file line; it need only be unique within one
         * side, since find and loadSide filter by client before comparing keys.
         */
        final String key;
        /**
         * Selects the file: true for the client file, false for the common one.
         */
        final boolean client;
        /**
         * Tab in the config screen and the header it is grouped under in a freshly written file; a
         * change of category between consecutive settings of one side opens a new header.
         */
        final String category;
        final Type type;
        /**
         * Written form of the default; parsed once at construction and again whenever a file lacks
         * the key or holds a value that does not parse.
         */
        final String def;
        /**
         * Stripped so the text block's trailing newline is gone; entry then splits it into comment
         * lines without an empty one at the end.
         */
        final String doc;
        /** The value in force, in its written form. */
        volatile String text;
        /**
         * Only the one of b, i, d and o that matches type is ever written; the other three keep
         * the Java defaults false, 0, 0.0 and null.
         */
        volatile boolean b;
        volatile int i;
        volatile double d;
        volatile Object o;

        /**
         * Runs during static initialization of the outer class, once per Setting field, in the
         * order the fields are declared.
         */
        Setting(String key, boolean client, String category, Type type, String def, String doc) {
            this.key = key;
            this.client = client;
            this.category = category;
            this.type = type;
            this.def = def;
            this.doc = doc.strip();
            // A default that fails its own type's parse aborts static initialization, so the class
            // cannot load with a setting whose default cannot be put in force.
            if (!apply(def)) throw new IllegalStateException("bad default for " + key);
            // Registering here depends on ALL being declared above every Setting field: static
            // fields initialize in textual order, and a Setting built before it would find ALL
            // still null.
            ALL.add(this);
        }

        /** Parses and puts a value in force; false, leaving the value as it was, if it does not parse. */
        boolean apply(String raw) {
            // Surrounding whitespace is dropped before parsing, so " 16 " and "16" are the same
            // value; for TEXT the trimmed string is also what is stored.
            String v = raw.trim();
            try {
                switch (type) {
                    case BOOL -> {
                        // Only true or false in any letter case passes; Boolean.parseBoolean alone
                        // would quietly read any other word, such as yes, as false.
                        if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false")) return false;
                        b = Boolean.parseBoolean(v);
                        // Normalized to lowercase, so a file's TRUE is kept and later written back
                        // as true.
                        v = String.valueOf(b);
                    }
                    // parseInt throws on a fraction or out-of-range text such as 1.5 or
                    // 3000000000; the catch below turns that into false with i untouched.
                    case INT -> i = Integer.parseInt(v);
                    case DOUBLE -> {
                        // parseDouble also accepts forms like 1e3, giving 1000.0, and the words
                        // NaN and Infinity; the finite check rejects those two before d changes.
                        double p = Double.parseDouble(v);
                        if (!Double.isFinite(p)) return false;
                        d = p;
                    }
                    // Any text is accepted, commas included; splitting a list value into entries
                    // is left to whoever reads it.
                    case TEXT -> o = v;
                    case PRESET -> {
                        QualityPreset found = null;
                        for (QualityPreset p : QualityPreset.values()) {
                            // Compared ignoring case over every constant, so balanced selects
                            // BALANCED; with no match the previous preset stays in force.
                            if (p.name().equalsIgnoreCase(v)) found = p;
                        }
                        if (found == null) return false;
                        o = found;
                        // The constant's own name replaces what was typed, so text holds the
                        // canonical spelling.
                        v = found.name();
                    }
                }
            } catch (NumberFormatException e) {
                // Every rejecting path returns before text is assigned, so a value that does not
                // parse changes neither text nor the typed field.
                return false;
            }
            // Written after the typed field, from the normalized string, so snapshotOrdered and
            // saved lines show BOOL and PRESET values in one spelling.
            text = v;
            return true;
        }
    }

    /**
     * Builds a setting for the common file; the constructor puts its default in force and appends
     * it to ALL.
     */
    private static Setting common(String key, String category, Type type, String def, String doc) {
        return new Setting(key, false, category, type, def, doc);
    }

    /**
     * As common, but the setting belongs to the client file.
     */
    private static Setting client(String key, String category, Type type, String def, String doc) {
        return new Setting(key, true, category, type, def, doc);
    }

    // ---- common: GENERAL -------------------------------------------------------------------

    private static final Setting GENERATE_STREAMS = common("generateStreams", "GENERAL", Type.BOOL, "true", """
        Carve streams and rivers into new terrain.
        Perf: major, the carving pass runs for every new chunk.
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    /**
     * Each Setting field below is built in this order, which fixes both ALL's order and the order
     * of entries in a freshly written file.
     */
    private static final Setting GENERATE_LAKES = common("generateLakes", "GENERAL", Type.BOOL, "true", """
        Fill closed basins on the stream network with lakes.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting WELCOME_MESSAGE = common("welcomeMessage", "GENERAL", Type.BOOL, "true", """
        Greet the first player to join a world, once per world, with a short note on the mod and its config.
        Perf: none
        World: applies immediately.
        """);
    /**
     * The default is a single TEXT value holding four comma-separated entries; apply keeps the
     * string whole.
     */
    private static final Setting OUTLET_BIOMES = common("outletBiomes", "GENERAL", Type.TEXT,
        "#minecraft:is_river,#minecraft:is_ocean,#c:is_swamp,#c:is_wet", """
        Comma-separated biome ids and #tags that streams may end in.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting MIN_STREAM_LENGTH = common("minStreamLength", "GENERAL", Type.INT, "50", """
        Shortest stream drawn, in blocks; shorter ones are dropped.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting MIN_LENGTH_SCOPE = common("minLengthScope", "GENERAL", Type.INT, "2", """
        Which streams the minimum length applies to; 0 keeps every stream.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting LAKE_MIN_AREA = common("lakeMinArea", "GENERAL", Type.DOUBLE, "1024.0", """
        Smallest lake, in square blocks.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting LAKE_MAX_AREA = common("lakeMaxArea", "GENERAL", Type.DOUBLE, "0.0", """
        Largest lake, in square blocks; 0 = no limit.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting CONNECT_NEARBY_WATER = common("connectNearbyWater", "GENERAL", Type.BOOL, "false", """
        Carry a stream that ends on land on to the sea, an outlet or a lake within connectRadius, downhill or level.
        Perf: moderate
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting CONNECT_RADIUS = common("connectRadius", "GENERAL", Type.INT, "24", """
        How far connectNearbyWater reaches, in blocks.
        Perf: moderate
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting SINK_ROOTED = common("sinkRooted", "GENERAL", Type.BOOL, "false", """
        Keep only streams that drain to the sea, an outlet biome or a lake.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    /**
     * apply takes any finite number for a DOUBLE; the doc's 0..1 is not checked, so 1.5 is put in
     * force as written.
     */
    private static final Setting GROW_DENSITY = common("growDensity", "GENERAL", Type.DOUBLE, "0.75", """
        How densely the network branches, 0..1.
        Perf: moderate
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting WETNESS_MULTIPLIER = common("wetnessMultiplier", "GENERAL", Type.DOUBLE, "1.0", """
        Multiplies how wet every biome counts; more wetness, more streams. 1 = normal.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting WETNESS_DRY_FLOOR = common("wetnessDryFloor", "GENERAL", Type.DOUBLE, "0.02", """
        Wetness the driest biomes still count with, so deserts keep a few streams.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting RETERRAFORGED_COMPAT = common("reterraforgedCompat", "GENERAL", Type.BOOL, "true", """
        With ReTerraForged installed, let the client look for its rivers' flow;
        none can be read yet, so streams keep their own currents.
        Perf: none
        World: restart the game.
        """);

    // ---- common: PERFORMANCE ---------------------------------------------------------------

    private static final Setting GRID_SPACING = common("gridSpacing", "PERFORMANCE", Type.INT, "16", """
        Spacing of the terrain sample grid, in blocks. Larger is faster and coarser.
        Perf: BIGGEST DIAL for world generation speed.
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting TERRAIN_SAMPLE_SPACING = common("terrainSampleSpacing", "PERFORMANCE", Type.INT, "32", """
        Distance between terrain height samples, in blocks; heights between them are
        interpolated, and 0 samples every column.
        Perf: MAIN SPEED DIAL of the terrain estimate.
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting PLATE_SCALE = common("plateScale", "PERFORMANCE", Type.INT, "768", """
        Side of one planning plate, in blocks. Larger plates plan longer rivers at once.
        Perf: major, memory and time grow with the square.
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting VALLEY_SNAP_RADIUS = common("valleySnapRadius", "PERFORMANCE", Type.INT, "8", """
        How far a stream may move sideways to sit in its valley floor, in blocks.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    /**
     * The stored value is the level number shown in the doc, not a block count; apply does not
     * limit it to 1..3.
     */
    private static final Setting RIVER_DRAINAGE_SIZE = common("riverDrainageSize", "PERFORMANCE", Type.INT, "1", """
        Size of the region a river's flow field is worked out over.
        1 = 512 blocks
        2 = 1024 blocks
        3 = 2048 blocks
        Perf: major, larger regions take longer to prepare.
        World: restart the game.
        """);
    private static final Setting FAST_CHUNK_LOADING = common("fastChunkLoading", "PERFORMANCE", Type.BOOL, "true", """
        Prepare stream plans ahead of chunk generation on worker threads.
        Perf: IMPROVES chunk loading speed.
        World: applies immediately.
        """);
    private static final Setting PREFETCH_RADIUS = common("prefetchRadius", "PERFORMANCE", Type.INT, "5", """
        How many plates out from each player's own plate are prepared ahead (with fastChunkLoading on).
        Perf: moderate, uses worker threads and memory.
        World: applies immediately.
        """);
    private static final Setting FAST_TERRAIN_ESTIMATE = common("fastTerrainEstimate", "PERFORMANCE", Type.BOOL, "true", """
        Read terrain heights from the mod's copy of the world's density function instead of
        asking the game's generator (with terrainSamplingMode above 0). A world first planned
        on the generator's heights keeps them.
        Perf: IMPROVES world generation speed.
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting TERRAIN_SAMPLING_MODE = common("terrainSamplingMode", "PERFORMANCE", Type.INT, "1", """
        Where planning reads terrain heights: 0 for the game's generator, above 0 for the
        density copy (with fastTerrainEstimate on); every mode above 0 is the same.
        Perf: major
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    /**
     * This PRESET default must name a QualityPreset constant, ignoring case, or class
     * initialization fails.
     */
    private static final Setting TERRAIN_ACCURACY_LEVEL = common("terrainAccuracyLevel", "PERFORMANCE", Type.PRESET, "BALANCED", """
        How closely stream grading follows the terrain: FAST, BALANCED or ACCURATE.
        Perf: moderate
        World: chunks generated from now on.
        """);
    private static final Setting FAST_OCEAN_SKIP = common("fastOceanSkip", "PERFORMANCE", Type.BOOL, "true", """
        Skip stream planning over open ocean.
        Perf: IMPROVES world generation speed near oceans.
        World: chunks generated from now on.
        """);

    // ---- common: APPEARANCE ----------------------------------------------------------------

    private static final Setting WIDTH_SCALE = common("widthScale", "APPEARANCE", Type.DOUBLE, "1.0", """
        Multiplies every river's width. 1 = normal.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting BASE_WIDTH = common("baseWidth", "APPEARANCE", Type.DOUBLE, "0.4", """
        Half-width of a channel per square root of the flow it gathers, in blocks; never below half a block.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting MAX_WIDTH = common("maxWidth", "APPEARANCE", Type.DOUBLE, "10.0", """
        Largest half-width of a channel, in blocks; a river is at most twice this wide.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting MEANDER_STRENGTH = common("meanderStrength", "APPEARANCE", Type.DOUBLE, "1.2", """
        How strongly streams meander.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting STREAM_DEPTH = common("streamDepth", "APPEARANCE", Type.DOUBLE, "0.24", """
        Depth of a channel relative to its width.
        Perf: light
        World: chunks generated once the world is RELOADED.
        """);
    private static final Setting WIDTH_FOLLOWS_SLOPE = common("widthFollowsSlope", "APPEARANCE", Type.DOUBLE, "0.5", """
        How far channels narrow on steep ground, 0..1.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting WIDTH_FOLLOWS_CLIMATE = common("widthFollowsClimate", "APPEARANCE", Type.DOUBLE, "0.5", """
        How far channels widen in wet biomes and narrow in dry ones, 0..1.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting WIDTH_VARIATION = common("widthVariation", "APPEARANCE", Type.DOUBLE, "0.5", """
        How much a channel's width wanders along its course, 0..1.
        Perf: light
        World: CHANGES THE STREAM NETWORK once the world is RELOADED.
        """);
    private static final Setting DEPTH_FOLLOWS_TERRAIN = common("depthFollowsTerrain", "APPEARANCE", Type.DOUBLE, "0.5", """
        How far channels cut deeper where their banks stand high above the water, 0..1.
        Perf: light
        World: chunks generated once the world is RELOADED.
        """);
    private static final Setting BEND_ASYMMETRY = common("bendAsymmetry", "APPEARANCE", Type.DOUBLE, "0.5", """
        How much deeper the outside of a bend is than the inside, 0..1.
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting CHANNEL_BARS = common("channelBars", "APPEARANCE", Type.DOUBLE, "0.5", """
        How often bars of the bed rise to the water surface in wide channels, 0..1.
        Perf: light
        World: chunks generated once the world is RELOADED.
        """);
    private static final Setting DELTA_MOUTHS = common("deltaMouths", "APPEARANCE", Type.DOUBLE, "0.5", """
        How far river mouths fan out into deltas, 0..1.
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting CONFINE_TO_BANKS = common("confineToBanks", "APPEARANCE", Type.BOOL, "false", """
        Keep stream water strictly inside the carved banks.
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting CONTAINMENT_BERM = common("containmentBerm", "APPEARANCE", Type.BOOL, "true", """
        Raise a low berm where a bank would otherwise let water spill out.
        Perf: light
        World: chunks generated once the world is RELOADED.
        """);
    private static final Setting CUSTOM_BANKS = common("customBanks", "APPEARANCE", Type.BOOL, "true", """
        Dress banks with the bank styles from data packs.
        Perf: light
        World: chunks generated from now on.
        """);
    /**
     * Stored as a plain int; the 0, 1 and 2 choices are labels in the doc, and apply accepts any
     * integer.
     */
    private static final Setting VEGETATION = common("vegetation", "APPEARANCE", Type.INT, "2", """
        Plants on stream banks, while allWaterFlora is 0 (otherwise that setting decides).
        0 = None
        1 = Bank plants only
        2 = Bank plants and the biome's own vegetation
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting ALL_WATER_FLORA = common("allWaterFlora", "APPEARANCE", Type.INT, "2", """
        Plants beside all surface water, not only streams.
        0 = None
        1 = Bank plants only
        2 = Bank plants and the biome's own vegetation
        Perf: moderate
        World: chunks generated from now on.
        """);
    private static final Setting ALL_WATER_BANKS = common("allWaterBanks", "APPEARANCE", Type.INT, "1", """
        Give the floor of all surface water up to 12 blocks deep the bank style's bed block,
        as stream beds have; 0 turns it off.
        Perf: moderate
        World: chunks generated from now on.
        """);
    /**
     * The doc's 1..16 is not checked by apply; any integer parses and is put in force.
     */
    private static final Setting FLORA_RADIUS = common("floraRadius", "APPEARANCE", Type.INT, "5", """
        How far from the water bank plants and bank features reach, in blocks (1..16).
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting BIOME_BOOST_PERCENT = common("biomeBoostPercent", "APPEARANCE", Type.INT, "4", """
        Chance, in percent, of one of the biome's own vegetation features on a bank column
        at the water's edge, falling off away from it (0..100).
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting BIOME_BOOST_BLACKLIST = common("biomeBoostBlacklist", "APPEARANCE", Type.TEXT, "", """
        Comma-separated placed-feature ids left out of the boost; mod:* or a bare mod id
        leaves out a whole namespace.
        Perf: none
        World: chunks generated from now on.
        """);
    private static final Setting STREAM_BIOME_BLACKLIST = common("streamBiomeBlacklist", "APPEARANCE", Type.TEXT, "", """
        Comma-separated biome ids, #tags and mod namespaces where no stream is carved;
        lakes there are still filled.
        Perf: none
        World: chunks generated from now on.
        """);
    private static final Setting BANK_GRASS_PERCENT = common("bankGrassPercent", "APPEARANCE", Type.INT, "40", """
        Share of bank columns that get grass, in percent (0..100).
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting UNDERWATER_FLORA = common("underwaterFlora", "APPEARANCE", Type.INT, "2", """
        Where seagrass grows.
        0 = None
        1 = Lakes
        2 = Lakes and streams
        3 = All surface water
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting UNDERWATER_FLORA_PERCENT = common("underwaterFloraPercent", "APPEARANCE", Type.INT, "35", """
        Chance, in percent, that an underwater floor block gets seagrass in warm, wet biomes;
        less in cold or dry ones.
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting UNDERWATER_FLORA_BIOME_BLACKLIST = common("underwaterFloraBiomeBlacklist", "APPEARANCE", Type.TEXT, "", """
        Comma-separated biome ids and #tags that get no underwater flora.
        Perf: none
        World: chunks generated from now on.
        """);
    private static final Setting CLEAR_FLOATING_SNOW = common("clearFloatingSnow", "APPEARANCE", Type.BOOL, "true", """
        Near carved channels, remove snow left floating or lying on channel ice, turn covered
        grass to dirt and remove single floating blocks.
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting REBIOME_STREAMS = common("rebiomeStreams", "APPEARANCE", Type.INT, "1", """
        Biome painted on stream water.
        0 = Off: keep the biome
        1 = River: the river biome that fits the area
        2 = Stream: the mod's stream biome
        Perf: light
        World: chunks generated from now on.
        """);
    private static final Setting REBIOME_LAKES = common("rebiomeLakes", "APPEARANCE", Type.INT, "1", """
        Biome painted on lake water.
        0 = Off: keep the biome
        1 = River: the river biome that fits the area
        2 = Stream: the mod's stream biome
        Perf: light
        World: chunks generated from now on.
        """);

    // ---- common: WATER ---------------------------------------------------------------------

    private static final Setting FLOW_VANILLA_RIVERS = common("flowVanillaRivers", "WATER", Type.BOOL, "false", """
        Give the game's own rivers a current too.
        Perf: moderate
        World: RELOADED chunks.
        """);
    private static final Setting VANILLA_WATER_FLOW = common("vanillaWaterFlow", "WATER", Type.BOOL, "false", """
        Let plain water on the stream network carry entities, not only stream water.
        Perf: light
        World: applies immediately.
        """);
    private static final Setting VESSEL_DRIFT_SPEED = common("vesselDriftSpeed", "WATER", Type.DOUBLE, "30.0", """
        How fast boats and other drifting entities are carried, scaled by the local flow speed.
        Perf: none
        World: applies immediately.
        """);
    private static final Setting ITEM_DRIFT_SPEED = common("itemDriftSpeed", "WATER", Type.DOUBLE, "30.0", """
        Fastest dropped items drift, scaled by the local flow speed.
        Perf: none
        World: applies immediately.
        """);
    private static final Setting BOATS_FLOAT_ON_FLOWING_WATER = common("boatsFloatOnFlowingWater", "WATER", Type.BOOL, "true", """
        Boats ride on flowing water instead of sinking into it; off returns to vanilla boats.
        Perf: none
        World: applies immediately.
        """);
    private static final Setting SPILL_OVER_WATER = common("spillOverWater", "WATER", Type.BOOL, "true", """
        Let water spread over a lower water surface at a stream's edge; off = vanilla.
        Perf: light
        World: applies immediately.
        """);
    private static final Setting SPILL_ON_STREAMS_ONLY = common("spillOnStreamsOnly", "WATER", Type.BOOL, "true", """
        Spill only where the stream network has a current.
        Perf: light
        World: applies immediately.
        """);
    private static final Setting WATER_MOBS_IGNORE_FLOW = common("waterMobsIgnoreFlow", "WATER", Type.BOOL, "true", """
        Fish, squid, guardians, drowned and other water breathers hold their place in the current.
        Perf: none
        World: applies immediately.
        """);
    private static final Setting MOB_FLOW_OVERRIDES = common("mobFlowOverrides", "WATER", Type.TEXT, "", """
        Per entity type, whether it holds in the current or is pushed, ahead of waterMobsIgnoreFlow:
        comma-separated entries id=hold or id=push, e.g. minecraft:cod=push,minecraft:turtle=hold.
        Perf: none
        World: applies immediately.
        """);

    // ---- common: EXPERIMENTAL --------------------------------------------------------------

    private static final Setting BAKED_STREAM_FLUID = common("bakedStreamFluid", "EXPERIMENTAL", Type.BOOL, "false", """
        Place streams as the mod's own water with the flow stored in each block.
        Players then need the mod to join.
        Perf: light
        World: restart the game; applies to chunks generated from now on.
        """);
    private static final Setting LEGACY_STREAM_FLUID = common("legacyStreamFluid", "EXPERIMENTAL", Type.BOOL, "false", """
        Register the stream water on a dedicated server even with bakedStreamFluid off,
        so a world that already holds it still loads it.
        Perf: none
        World: restart the game.
        """);
    private static final Setting FORCE_BAKED_FLUID = common("forceBakedFluid", "EXPERIMENTAL", Type.BOOL, "false", """
        Only the stream water spills over edges; plain water behaves as in vanilla.
        Perf: none
        World: applies immediately.
        """);

    // ---- client ----------------------------------------------------------------------------

    private static final Setting STREAM_BUBBLES = client("streamBubbles", "PARTICLES & SOUND", Type.INT, "1", """
        Bubbles, leaves and sticks on streams.
        0 = Off: no stream particles at all
        1 = On
        2 = Pathed: particles drift along the flow
        Perf: CLIENT FPS
        World: applies immediately.
        """);
    private static final Setting MAX_STREAM_PARTICLES = client("maxStreamParticles", "PARTICLES & SOUND", Type.INT, "200", """
        Most stream particles spawned per tick.
        Perf: CLIENT FPS
        World: applies immediately.
        """);
    private static final Setting STREAM_DEBRIS = client("streamDebris", "PARTICLES & SOUND", Type.BOOL, "true", """
        Leaves and sticks floating down streams.
        Perf: CLIENT FPS, light.
        World: applies immediately.
        """);
    private static final Setting WATER_AMBIENCE = client("waterAmbience", "PARTICLES & SOUND", Type.DOUBLE, "1.0", """
        Volume of the stream sounds; 0 turns them off.
        Perf: light
        World: applies immediately.
        """);
    private static final Setting STREAM_PARTICLE_SCAN_RADIUS = client("streamParticleScanRadius", "PARTICLES & SOUND", Type.INT, "32", """
        How far around the player, in blocks, streams get particles; 16 or less turns fountains off.
        Perf: CLIENT FPS
        World: applies immediately.
        """);
    private static final Setting PARTICLES_ON_VANILLA_WATER = client("particlesOnVanillaWater", "PARTICLES & SOUND", Type.BOOL, "false", """
        Stream particles on any flowing water, not only on the stream network.
        Perf: CLIENT FPS
        World: applies immediately.
        """);
    private static final Setting PARTICLE_SIZE = client("particleSize", "PARTICLES & SOUND", Type.DOUBLE, "1.0", """
        Size of waterfall spray; larger spray spawns fewer particles. 1 = normal.
        Perf: CLIENT FPS
        World: applies immediately.
        """);
    private static final Setting PARTICLE_RATE = client("particleRate", "PARTICLES & SOUND", Type.DOUBLE, "1.0", """
        How many particles streams and waterfalls spawn. 1 = normal.
        Perf: CLIENT FPS
        World: applies immediately.
        """);
    /**
     * Though a client setting, it sits in GENERAL; coming after the PARTICLES & SOUND keys, it
     * opens a second category header in the client file.
     */
    private static final Setting PHYSICS_MOD_WATER = client("physicsModWater", "GENERAL", Type.INT, "1", """
        With the Physics Mod installed: keep its ocean waves to ocean biomes.
        0 = Off: leave the Physics Mod alone
        1 = On
        Perf: none
        World: applies immediately.
        """);
    private static final Setting LOADING_NOTICE = client("loadingNotice", "GENERAL", Type.BOOL, "true", """
        Show a note on the world loading screen while streams are prepared.
        Perf: none
        World: applies immediately.
        """);

    /**
     * Set by the first startWatching call that gets past compareAndSet and cleared again if the
     * watch service cannot be set up, so a later call may retry.
     */
    private static final AtomicBoolean WATCHING = new AtomicBoolean();

    /**
     * Static-only holder; never instantiated.
     */
    private StreamsConfigFabric() {}

    // ---- lifecycle -------------------------------------------------------------------------

    /**
     * Rereads both files. A missing file is written with the defaults and their docs; a value
     * that does not parse is logged and the key keeps its default, as does a key the file lacks.
     */
    public static synchronized void load() {
        // Common first, then client, both under the class monitor, so a save or a watcher reload
        // cannot interleave with either half.
        loadSide(false);
        loadSide(true);
    }

    /**
     * Reads one side's file into a key-to-raw-value map, then walks ALL and puts each of that
     * side's settings in force from it, with the default where the key is missing or bad.
     */
    private static void loadSide(boolean client) {
        Path file = fileOf(client);
        // A key written twice keeps its later line, since put overwrites; keys no setting knows
        // are collected and then ignored.
        Map<String, String> found = new HashMap<>();
        try {
            if (Files.exists(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    Matcher m = LINE.matcher(line);
                    // A line starting with # never matches, since LINE wants a letter after
                    // optional whitespace; "  gridSpacing =  24 " gives key gridSpacing and raw "
                    // 24 ", which apply trims.
                    if (m.matches()) found.put(m.group(1), m.group(2));
                }
            } else {
                // The config directory may not exist yet on a first start.
                Files.createDirectories(file.getParent());
                // entry writes each setting's text, which right after class initialization is its
                // default; found stays empty, so the loop below also applies every default.
                writeAtomically(file, String.join("\n", defaultFile(client)) + "\n");
                Constants.LOG.info("[SR-CONFIG] wrote defaults to {}", file);
            }
        } catch (IOException e) {
            // On a read or write failure found is left empty, so every key of this side falls back
            // to its default.
            Constants.LOG.warn("[SR-CONFIG] cannot read {}, keeping the defaults", file, e);
        }
        for (Setting s : ALL) {
            if (s.client != client) continue;
            String raw = found.get(s.key);
            // apply returns false without changing the value, which would leave the previous one;
            // clearing raw sends the key to the default instead.
            if (raw != null && !s.apply(raw)) {
                Constants.LOG.warn("[SR-CONFIG] {}: bad value '{}' for {}, using the default {}",
                    file.getFileName(), raw.trim(), s.key, s.def);
                raw = null;
            }
            // Covers both a key absent from the file and a rejected value, so a reload resets a
            // key deleted from the file to its default rather than keeping its last value.
            if (raw == null) s.apply(s.def);
        }
    }

    /**
     * Starts, once, a daemon thread that rereads a settings file whenever it is edited while the
     * game runs. Later calls do nothing.
     */
    public static void startWatching() {
        // Only the caller that flips false to true goes on; concurrent and later calls return at
        // once.
        if (!WATCHING.compareAndSet(false, true)) return;
        // Both files resolve against the same config directory, so watching the common file's
        // parent covers the client file too.
        Path dir = fileOf(false).getParent();
        WatchService watch;
        try {
            Files.createDirectories(dir);
            watch = FileSystems.getDefault().newWatchService();
            // Creation is watched as well as modification, so a file replaced by renaming a
            // temporary one, as writeAtomically does, is also seen.
            dir.register(watch, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
        } catch (IOException e) {
            // Undone so a later call may try again.
            WATCHING.set(false);
            Constants.LOG.warn("[SR-CONFIG] cannot watch {}; edits apply at the next load", dir, e);
            return;
        }
        Thread t = new Thread(() -> watchLoop(watch), "pritavan-config-watch");
        // A daemon thread does not keep the JVM running at shutdown.
        t.setDaemon(true);
        t.start();
    }

    private static void watchLoop(WatchService watch) {
        while (true) {
            WatchKey key;
            try {
                // Blocks until the directory has an event; events arriving during the sleep below
                // collect on the same key and are read together by pollEvents.
                key = watch.take();
                // Editors often write a file in several steps; let them finish first.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt ends the watcher for good; WATCHING stays true, so startWatching
                // will not start another.
                return;
            }
            boolean common = false;
            // Flags for which files changed in this batch, so several events on one file lead to a
            // single reread.
            boolean client = false;
            for (WatchEvent<?> ev : key.pollEvents()) {
                // The context is the changed entry's name relative to the watched directory; other
                // files there, the .tmp sibling included, match neither name.
                String name = String.valueOf(ev.context());
                // The mod's own saves also land here, so setValues is followed by a reread of the
                // values it just wrote.
                common |= name.equals(COMMON_FILE);
                client |= name.equals(CLIENT_FILE);
            }
            // Without reset the key is not signalled again and no later edit would be seen.
            key.reset();
            // The class monitor is the one held by load and setValues, so a reread waits for a
            // save in progress and the reverse.
            synchronized (StreamsConfigFabric.class) {
                // The exists check skips a file that was deleted or is between writes, so loadSide
                // does not write a default file over it.
                if (common && Files.exists(fileOf(false))) loadSide(false);
                if (client && Files.exists(fileOf(true))) loadSide(true);
            }
            // Logged only when one of the two settings files was touched; edits to other files in
            // the directory are ignored silently.
            if (common || client) Constants.LOG.info("[SR-CONFIG] reloaded edited settings");
        }
    }

    /**
     * One {key, value, doc, category} entry per setting of one side, in file order; values in the
     * form the file holds them (booleans as true/false, the preset by its name).
     */
    public static List<String[]> snapshotOrdered(boolean client) {
        // Built fresh on each call, so the caller may change the list freely.
        List<String[]> out = new ArrayList<>();
        for (Setting s : ALL) {
            // Reads each volatile text field without taking the class monitor; values come out
            // normalized, so a flag written TRUE reads as true.
            if (s.client == client) out.add(new String[] {s.key, s.text, s.doc, s.category});
        }
        return out;
    }

    /**
     * Saves changed values: each one that parses is put in force and written to its file, in
     * place of its old line, keeping every other line and comment; a value that does not parse
     * is logged and left out.
     */
    public static synchronized void setValues(Map<String, String> common, Map<String, String> client) {
        // Each side is written to its own file, so an error writing the common file still lets the
        // client one save.
        save(false, common);
        save(true, client);
    }

    private static void save(boolean client, Map<String, String> values) {
        // Nothing to save for this side leaves its file untouched and unread.
        if (values == null || values.isEmpty()) return;
        // Insertion-ordered so the log and any appended entries follow the order the caller's map
        // iterates in.
        Map<String, Setting> changed = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : values.entrySet()) {
            // Looked up only among this side's settings, so a client key sent in the common map is
            // reported as unknown.
            Setting s = find(e.getKey(), client);
            if (s == null) {
                Constants.LOG.warn("[SR-CONFIG] no setting named {}", e.getKey());
            } else if (!s.apply(e.getValue())) {
                Constants.LOG.warn("[SR-CONFIG] bad value '{}' for {}, not saved", e.getValue(), s.key);
            } else {
                // The value is already in force from here on, before the file is written; if the
                // write fails it still holds in memory.
                changed.put(s.key, s);
            }
        }
        // When every entry was unknown or bad, the file is not rewritten.
        if (changed.isEmpty()) return;
        Path file = fileOf(client);
        try {
            // Falling back to defaultFile builds the whole file from ALL; its key lines carry the
            // texts now in force, which already include the values applied above.
            List<String> lines = Files.exists(file)
                ? new ArrayList<>(Files.readAllLines(file, StandardCharsets.UTF_8))
                : defaultFile(client);
            // A copy, so removing keys found in the file does not disturb the lookups against
            // changed in the same loop.
            Map<String, Setting> left = new LinkedHashMap<>(changed);
            // Every line naming a changed key is rewritten, a duplicate included, as key = text;
            // saving 24 turns "  gridSpacing=16" into "gridSpacing = 24", while comments and other
            // lines are kept.
            for (int n = 0; n < lines.size(); n++) {
                Matcher m = LINE.matcher(lines.get(n));
                if (m.matches() && changed.containsKey(m.group(1))) {
                    lines.set(n, m.group(1) + " = " + changed.get(m.group(1)).text);
                    // What stays in left are changed keys with no line in the file, appended
                    // below.
                    left.remove(m.group(1));
                }
            }
            // Keys the file lacked go at its end, with their docs.
            for (Setting s : left.values()) entry(lines, s);
            // The directory may have been removed since the file was last read or written.
            Files.createDirectories(file.getParent());
            writeAtomically(file, String.join("\n", lines) + "\n");
            Constants.LOG.info("[SR-CONFIG] saved {} to {}", changed.keySet(), file.getFileName());
        } catch (IOException e) {
            Constants.LOG.warn("[SR-CONFIG] cannot write {}; the new values hold until restart", file, e);
        }
    }

    /**
     * Linear scan over ALL restricted to one side; null means no setting of that side has the key.
     */
    private static Setting find(String key, boolean client) {
        for (Setting s : ALL) {
            if (s.client == client && s.key.equals(key)) return s;
        }
        return null;
    }

    private static Path fileOf(boolean client) {
        // The platform service supplies the config directory; the side picks one of the two file
        // names.
        return Services.PLATFORM.configDir().resolve(client ? CLIENT_FILE : COMMON_FILE);
    }

    /** The whole file of one side with every key at its default, grouped by category. */
    private static List<String> defaultFile(boolean client) {
        List<String> lines = new ArrayList<>();
        // Three comment lines head the file, the first naming which side it holds.
        lines.add("# Streams settings, " + (client ? "client side" : "common to server and client") + ".");
        lines.add("# Each key is written as key = value under its doc. Lines starting with # are comments.");
        lines.add("# The file is reread when it is edited while the game runs.");
        // Null so the first setting of the side always opens a header.
        String category = null;
        for (Setting s : ALL) {
            if (s.client != client) continue;
            // A header is added whenever the category differs from the previous setting's; the
            // common side yields GENERAL, PERFORMANCE, APPEARANCE, WATER and EXPERIMENTAL in turn.
            if (!s.category.equals(category)) {
                category = s.category;
                lines.add("");
                lines.add("# ======== " + category + " ========");
            }
            entry(lines, s);
        }
        return lines;
    }

    private static void entry(List<String> lines, Setting s) {
        // A blank line separates each entry from the one above it.
        lines.add("");
        // Each doc line becomes its own comment line; strip drops any leading and trailing spaces
        // left on it.
        for (String doc : s.doc.split("\n")) lines.add("# " + doc.strip());
        // The default is shown in its written form, while the key line below carries the value in
        // force.
        lines.add("# Default: " + s.def);
        lines.add(s.key + " = " + s.text);
    }

    private static void writeAtomically(Path file, String text) throws IOException {
        // The temporary file sits beside the target, in the same directory, so the move can be a
        // rename; its name matches neither settings file, so the watcher passes over its events.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, text, StandardCharsets.UTF_8);
        try {
            // An atomic move swaps the file in one step, so the watcher and readAllLines see
            // either the old text or the whole new one.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            // Where the file system cannot move atomically, a plain replacing move is used
            // instead.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ---- accessors -------------------------------------------------------------------------

    public static boolean generateStreams() { return GENERATE_STREAMS.b; }
    /**
     * Each accessor reads one volatile field, so a value reread from a file shows on the next call
     * without locking.
     */
    public static boolean generateLakes() { return GENERATE_LAKES.b; }
    /** True when streams or lakes generate. */
    public static boolean generateRivers() { return generateStreams() || generateLakes(); }
    public static boolean welcomeMessage() { return WELCOME_MESSAGE.b; }
    /**
     * The cast matches since this setting is TEXT, and apply stores only a String in o for that
     * type.
     */
    public static String outletBiomes() { return (String) OUTLET_BIOMES.o; }
    public static int minStreamLength() { return MIN_STREAM_LENGTH.i; }
    public static int minLengthScope() { return MIN_LENGTH_SCOPE.i; }
    public static double lakeMinArea() { return LAKE_MIN_AREA.d; }
    public static double lakeMaxArea() { return LAKE_MAX_AREA.d; }
    public static boolean connectNearbyWater() { return CONNECT_NEARBY_WATER.b; }
    public static int connectRadius() { return CONNECT_RADIUS.i; }
    public static boolean sinkRooted() { return SINK_ROOTED.b; }
    public static double growDensity() { return GROW_DENSITY.d; }
    public static double wetnessMultiplier() { return WETNESS_MULTIPLIER.d; }
    public static double wetnessDryFloor() { return WETNESS_DRY_FLOOR.d; }
    public static boolean reterraforgedCompat() { return RETERRAFORGED_COMPAT.b; }

    /**
     * No accessor clamps its value, so a zero or negative number written in the file is returned
     * as it stands.
     */
    public static int gridSpacing() { return GRID_SPACING.i; }
    public static int terrainSampleSpacing() { return TERRAIN_SAMPLE_SPACING.i; }
    public static int plateScale() { return PLATE_SCALE.i; }
    public static int valleySnapRadius() { return VALLEY_SNAP_RADIUS.i; }
    /**
     * Returns the level as stored, not the region size it stands for.
     */
    public static int riverDrainageSize() { return RIVER_DRAINAGE_SIZE.i; }
    public static boolean fastChunkLoading() { return FAST_CHUNK_LOADING.b; }
    public static int prefetchRadius() { return PREFETCH_RADIUS.i; }
    public static boolean fastTerrainEstimate() { return FAST_TERRAIN_ESTIMATE.b; }
    public static int terrainSamplingMode() { return TERRAIN_SAMPLING_MODE.i; }
    /** The preset set by the terrainAccuracyLevel key. */
    public static QualityPreset qualityPreset() { return (QualityPreset) TERRAIN_ACCURACY_LEVEL.o; }
    public static boolean fastOceanSkip() { return FAST_OCEAN_SKIP.b; }

    public static double widthScale() { return WIDTH_SCALE.d; }
    public static double baseWidth() { return BASE_WIDTH.d; }
    public static double maxWidth() { return MAX_WIDTH.d; }
    public static double meanderStrength() { return MEANDER_STRENGTH.d; }
    public static double streamDepth() { return STREAM_DEPTH.d; }
    public static double widthFollowsSlope() { return WIDTH_FOLLOWS_SLOPE.d; }
    public static double widthFollowsClimate() { return WIDTH_FOLLOWS_CLIMATE.d; }
    public static double widthVariation() { return WIDTH_VARIATION.d; }
    public static double depthFollowsTerrain() { return DEPTH_FOLLOWS_TERRAIN.d; }
    public static double bendAsymmetry() { return BEND_ASYMMETRY.d; }
    public static double channelBars() { return CHANNEL_BARS.d; }
    public static double deltaMouths() { return DELTA_MOUTHS.d; }
    public static boolean confineToBanks() { return CONFINE_TO_BANKS.b; }
    public static boolean containmentBerm() { return CONTAINMENT_BERM.b; }
    public static boolean customBanks() { return CUSTOM_BANKS.b; }
    /**
     * Returns the raw mode; integers outside 0..2 are passed through unchanged.
     */
    public static int vegetation() { return VEGETATION.i; }
    public static int allWaterFlora() { return ALL_WATER_FLORA.i; }
    public static int allWaterBanks() { return ALL_WATER_BANKS.i; }
    public static int floraRadius() { return FLORA_RADIUS.i; }
    public static int biomeBoostPercent() { return BIOME_BOOST_PERCENT.i; }
    public static String biomeBoostBlacklist() { return (String) BIOME_BOOST_BLACKLIST.o; }
    public static String streamBiomeBlacklist() { return (String) STREAM_BIOME_BLACKLIST.o; }
    public static int bankGrassPercent() { return BANK_GRASS_PERCENT.i; }
    public static int underwaterFlora() { return UNDERWATER_FLORA.i; }
    public static int underwaterFloraPercent() { return UNDERWATER_FLORA_PERCENT.i; }
    public static String underwaterFloraBiomeBlacklist() { return (String) UNDERWATER_FLORA_BIOME_BLACKLIST.o; }
    public static boolean clearFloatingSnow() { return CLEAR_FLOATING_SNOW.b; }
    /** Stream rebiome mode: 0 off, 2 the mod's stream biome, any other the fitting river biome. */
    public static int rebiomeStreams() { return REBIOME_STREAMS.i; }
    /** Lake rebiome mode, as {@link #rebiomeStreams()}. */
    public static int rebiomeLakes() { return REBIOME_LAKES.i; }

    public static boolean flowVanillaRivers() { return FLOW_VANILLA_RIVERS.b; }
    /**
     * Read afresh on every call, so a change made in the file or screen applies at once.
     */
    public static boolean vanillaWaterFlow() { return VANILLA_WATER_FLOW.b; }
    public static double vesselDriftSpeed() { return VESSEL_DRIFT_SPEED.d; }
    public static double itemDriftSpeed() { return ITEM_DRIFT_SPEED.d; }
    public static boolean boatsFloatOnFlowingWater() { return BOATS_FLOAT_ON_FLOWING_WATER.b; }
    public static boolean spillOverWater() { return SPILL_OVER_WATER.b; }
    public static boolean spillOnStreamsOnly() { return SPILL_ON_STREAMS_ONLY.b; }
    public static boolean waterMobsIgnoreFlow() { return WATER_MOBS_IGNORE_FLOW.b; }
    /**
     * The per-entity-type flow overrides as written: comma-separated {@code id=hold} or
     * {@code id=push} entries, e.g. {@code minecraft:cod=push}; empty for none.
     */
    public static String mobFlowOverrides() { return (String) MOB_FLOW_OVERRIDES.o; }

    /**
     * These return the value now in force, even for the settings whose doc says a change takes
     * effect after a restart.
     */
    public static boolean bakedStreamFluid() { return BAKED_STREAM_FLUID.b; }
    public static boolean legacyStreamFluid() { return LEGACY_STREAM_FLUID.b; }
    public static boolean forceBakedFluid() { return FORCE_BAKED_FLUID.b; }

    /** 0 = no stream particles, 1 = on, 2 or more = particles drift along the flow. */
    public static int streamBubbles() { return STREAM_BUBBLES.i; }
    /**
     * Any integer written is returned as is, negative included.
     */
    public static int maxStreamParticles() { return MAX_STREAM_PARTICLES.i; }
    public static boolean streamDebris() { return STREAM_DEBRIS.b; }
    public static double waterAmbience() { return WATER_AMBIENCE.d; }
    public static int streamParticleScanRadius() { return STREAM_PARTICLE_SCAN_RADIUS.i; }
    public static boolean particlesOnVanillaWater() { return PARTICLES_ON_VANILLA_WATER.b; }
    public static double particleSize() { return PARTICLE_SIZE.d; }
    public static double particleRate() { return PARTICLE_RATE.d; }
    /**
     * Returns 0 or 1 as documented, or any other integer written in the file.
     */
    public static int physicsModWater() { return PHYSICS_MOD_WATER.i; }
    /**
     * Like every accessor here, falls back to the default only through load, never on its own.
     */
    public static boolean loadingNotice() { return LOADING_NOTICE.b; }
}
