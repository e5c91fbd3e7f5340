package dev.pritavan.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.river.RiverNetwork;
import dev.pritavan.core.terrain.CachingTerrainSampler;
import dev.pritavan.fabric.StreamsConfigFabric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2874;
import net.minecraft.class_3218;
import net.minecraft.class_3754;
import net.minecraft.class_4766;
import net.minecraft.class_5455;
import net.minecraft.class_5485;
import net.minecraft.class_6880;
import net.minecraft.class_7138;
import net.minecraft.server.MinecraftServer;
import net.fabricmc.loader.impl.StandInLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The engine holder on the stand-in's overworld and nether. */
class StreamsWorldgenTest {
    @TempDir
    Path folder;

    private static final class Server extends MinecraftServer {
        Server(Path folder) {
            super(folder, 2);
            class_6880<class_1959> plains = class_6880.method_40223(
                    new class_1959(0.8f, 0.4f, 0x3F76E4, 0x91BD59, 0x77AB2F, new class_5485()));
            class_5455 registries = class_5455.of(class_7138.noiseRegistry());
            addLevel(new class_3218(this, class_1937.field_25179, new class_2874(1.0), registries,
                    new class_3754(new class_4766(plains, plains, plains, plains, plains)), 11L, folder));
            addLevel(new class_3218(this, class_1937.field_25180, new class_2874(8.0), registries,
                    new class_3754(new class_4766(plains, plains, plains, plains, plains)), 11L, folder.resolve("DIM-1")));
        }
    }

    @AfterEach
    void clear() {
        StreamPrefetcher.onServerStopping();
        StreamsWorldgen.clearActive();
    }

    @Test
    void overworldGetsOneEngineOnFirstDemandAndTheNetherNone() {
        Server server = new Server(folder);
        class_3218 overworld = server.method_30002();
        assertNull(StreamsWorldgen.engineIfPresent(overworld));
        RiverEngine engine = StreamsWorldgen.engine(overworld);
        assertNotNull(engine);
        assertSame(engine, StreamsWorldgen.engine(overworld));
        assertSame(engine, StreamsWorldgen.active());
        assertSame(engine, StreamsWorldgen.engineIfPresent(overworld));
        assertNull(StreamsWorldgen.engine(server.method_3847(class_1937.field_25180)));
        StreamsWorldgen.unloadLevel(overworld);
        assertNull(StreamsWorldgen.active());
        assertNull(StreamsWorldgen.engineIfPresent(overworld));
    }

    @Test
    void structurePromisedAtAPointStillGeneratesThere() {
        Server server = new Server(folder);
        RiverEngine engine = StreamsWorldgen.engine(server.method_30002());
        int x = 100000;
        int z = 100000;
        while (engine.plan(x, z).inChannel() || engine.lakeAt(x, z) != null) x += 16;
        // A search from outside generation (locate, a map) passes the structure's id and promises the point.
        assertFalse(StreamsWorldgen.generationPointOnWater(x, 70, z, "minecraft:village_plains"));
        assertTrue(StreamsWorldgen.structurePromisedAt("minecraft:village_plains", x >> 4, z >> 4));
        assertFalse(StreamsWorldgen.structurePromisedAt("minecraft:village_plains", (x >> 4) + 1, z >> 4));
        // Inside generation no id is passed, and nothing is promised.
        assertFalse(StreamsWorldgen.generationPointOnWater(x + 64, 70, z, null));
        assertFalse(StreamsWorldgen.structurePromisedAt("minecraft:village_plains", (x + 64) >> 4, z >> 4));
    }

    /**
     * Land rising east from a sea west of x = 100, with rolling hills; and a plateau falling east to the box edge
     * with a lake in a dent by (128, 128), a ridge north of it and the sea beyond the ridge (z >= 176).
     */
    private static final CachingTerrainSampler.HeightSource HILLS = (x, z) ->
            57.0 + 0.06 * x + 0.03 * Math.abs(z - 128) + 6.0 * Math.sin(x / 37.0) * Math.cos(z / 29.0);
    private static final CachingTerrainSampler.HeightSource DENT = (x, z) -> z >= 176 ? 50.0 : z >= 168 ? 130.0
            : 105.0 - 0.05 * (x - 60) - 10.0 * Math.max(0.0, 1.0 - Math.hypot(x - 128, z - 128) / 32.0);

    /** The plate by (160, 128) of an engine made with StreamsWorldgen's settings for these values. */
    private static RiverNetwork network(CachingTerrainSampler.HeightSource terrain, String... values) {
        Map<String, String> set = new HashMap<>(Map.of("gridSpacing", "8", "plateScale", "256",
                "terrainSampleSpacing", "0", "valleySnapRadius", "0"));
        for (int i = 0; i < values.length; i += 2) set.put(values[i], values[i + 1]);
        StreamsConfigFabric.setValues(set, null);
        RiverEngine engine = new RiverEngine(StreamsWorldgen.configFor(63), 1234L, terrain, null, null, null);
        return engine.networkFor(engine.plateAt(160, 128));
    }

    @Test
    void networkSettingsReachTheEngine(@TempDir Path config) throws Exception {
        Path saved = StandInLoader.INSTANCE.getConfigDir();
        StandInLoader.INSTANCE.setConfigDir(config);
        try {
            // A longer minimum drops short head chains; a denser network keeps more branches.
            int all = network(HILLS, "minStreamLength", "0").segments().size();
            assertTrue(network(HILLS, "minStreamLength", "64").segments().size() < all);
            assertTrue(network(HILLS, "minStreamLength", "0", "growDensity", "1.0").segments().size() > all);

            // The lake's outflow may only start where it reaches water: it ends on the plateau, or with
            // connectNearbyWater is carried over the ridge to the sea.
            String[] dent = {"minStreamLength", "0", "growDensity", "0.75", "sinkRooted", "true", "connectRadius", "80"};
            assertEquals(0, seaMouths(network(DENT, dent)));
            assertTrue(seaMouths(network(DENT, with(dent, "connectNearbyWater", "true"))) > 0);

            // Streams off: no stream segment, the lake stays; lakes off: no lake, the streams stay.
            RiverNetwork noStreams = network(DENT, with(dent, "generateStreams", "false"));
            assertTrue(noStreams.segments().isEmpty() && !noStreams.lakes().isEmpty());
            RiverNetwork noLakes = network(DENT, with(dent, "generateStreams", "true", "generateLakes", "false", "sinkRooted", "false"));
            assertTrue(noLakes.lakes().isEmpty() && !noLakes.segments().isEmpty());
        } finally {
            StandInLoader.INSTANCE.setConfigDir(Files.createTempDirectory("pritavan-defaults"));
            StreamsConfigFabric.load();
            StandInLoader.INSTANCE.setConfigDir(saved);
        }
    }

    private static String[] with(String[] values, String... more) {
        String[] out = java.util.Arrays.copyOf(values, values.length + more.length);
        System.arraycopy(more, 0, out, values.length, more.length);
        return out;
    }

    private static long seaMouths(RiverNetwork net) {
        return net.segments().stream().filter(s -> s.mouth() && DENT.height((int) s.x2(), (int) s.z2()) < 63).count();
    }
}
