/*
 * Every test shares StartedServer's seed-7 world and polls server.tick, and HostClient.tick where
 * a client is involved, for up to 60 seconds, because grid and plate building finish outside the
 * test's own call. The tests follow a chunk's flow grid from StreamFlowGrid to ClientFlowGrids,
 * StreamPrefetcher's completion callbacks, DriftingEntities.carry on items, players and rafts, and
 * ChunkStepDefer holding and resuming a chunk step as counted by FlowTrace. The last test compares
 * RiverEngine.groundHeight with the chunk generator's own height.
 */
package dev.pritavan.host;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.DriftingEntities;
import dev.pritavan.flow.FlowTrace;
import dev.pritavan.flow.StreamFlowGrid;
import dev.pritavan.worldgen.ChunkStepDefer;
import dev.pritavan.worldgen.LoadingNotice;
import dev.pritavan.worldgen.RiverFlowFields;
import dev.pritavan.worldgen.StreamPrefetcher;
import dev.pritavan.worldgen.StreamsWorldgen;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static dev.pritavan.host.StartedServer.overworld;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The stream's current on the started server: grids to players, drifting entities and boats, chunk steps held for plates; and the
 * engine's terrain heights.
 */
class ServerFlowTest {
    /** A chunk of seed 7's stream by (280, 280). */
    private static final int CX = 17, CZ = 17;

    @BeforeAll
    static void start() throws IOException {
        StartedServer.get();
    }

    @Test
    void carvedChunksGridReachesThePlayersClient(@TempDir Path config) throws Exception {
        HostExample.Server server = StartedServer.get();
        Path saved = StandInLoader.INSTANCE.getConfigDir();
        // The config directory points at a temporary folder holding vanillaWaterFlow = true before
        // the load, and the finally block points it back and loads again so later tests see the
        // earlier config.
        StandInLoader.INSTANCE.setConfigDir(config);
        Files.writeString(config.resolve("pritavan-common.cfg"), "vanillaWaterFlow = true\n");
        StreamsConfigFabric.load();
        ClientFixture.init();
        HostClient client = new HostClient(server);
        try {
            // The teleport brings the stream's chunks near the player so the server builds and
            // sends their grids.
            server.run("tp 280 280");
            long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
            // Both sides tick until the client holds the grid or 60 seconds pass; the short sleep
            // leaves time for work done off this thread.
            while (ClientFlowGrids.gridAt(CX, CZ) == null && System.nanoTime() < until) {
                server.tick();
                client.tick();
                Thread.sleep(10);
            }
            byte[] grid = StreamFlowGrid.peek(CX, CZ);
            assertNotNull(grid);
            assertTrue(grid.length > 0, "the stream's chunk carries a current");
            // The client's copy matches the server's grid byte for byte.
            assertArrayEquals(grid, ClientFlowGrids.gridAt(CX, CZ));
        } finally {
            client.stop();
            StandInLoader.INSTANCE.setConfigDir(saved);
            StreamsConfigFabric.load();
        }
    }

    @Test
    void aGridAskedForTwiceBeforeItsPlatesAreBuiltReachesBothCallers() throws Exception {
        class_3218 level = overworld();
        RiverEngine engine = StreamsWorldgen.engine(level);
        int cx = -1500, cz = -1500;
        // Chunk (-1500, -1500) is about 24000 blocks out, so its plates are not built yet; the
        // test depends on that.
        assertFalse(engine.platesReadyNear(cx * 16 + 8.0, cz * 16 + 8.0, 32.0));
        AtomicInteger first = new AtomicInteger(), second = new AtomicInteger();
        for (AtomicInteger done : new AtomicInteger[] {first, second}) {
            // The same chunk is submitted twice before its plates exist, each with its own counter
            // as the callback, so the check below fails if only one caller is called back.
            StreamPrefetcher.submitGridBuild(level, engine, RiverFlowFields.classifierFor(level), RiverFlowFields.orientationFor(level),
                    false, cx, cz, true, done::incrementAndGet);
        }
        long until = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while ((first.get() == 0 || second.get() == 0) && System.nanoTime() < until) {
            StartedServer.get().tick();
            Thread.sleep(10);
        }
        assertTrue(first.get() > 0 && second.get() > 0, "callbacks run: " + first + ", " + second);
    }

    @Test
    void aDriftingEntityIsCarriedAlongTheStream() {
        class_3218 level = overworld();
        level.method_8497(CX, CZ);
        RiverEngine engine = StreamsWorldgen.engine(level);
        // The grid for the chunk is built or fetched here so the angle lookups below have data to
        // read.
        StreamFlowGrid.getOrBuild(level, engine, RiverFlowFields.classifierFor(level), RiverFlowFields.orientationFor(level),
                false, CX, CZ);
        class_1299<?> item = class_7923.field_41177.method_63535(class_2960.method_12829("minecraft:item"));
        // The scan stops at the first water block in chunk (17, 17), between y 60 and 99, that has
        // a current angle other than -1.
        for (int x = CX * 16; x < CX * 16 + 16; x++)
            for (int z = CZ * 16; z < CZ * 16 + 16; z++)
                for (int y = 60; y < 100; y++) {
                    byte angle = StreamFlowGrid.angleForEntityPush(level, x, y, z);
                    if (angle == -1 || !level.method_8320(new class_2338(x, y, z)).method_27852(class_2246.field_10382)) continue;
                    // An item, a player and a raft stand on the same spot, so their moves can be
                    // compared directly.
                    class_1297 drifter = new class_1297(item, level) { };
                    class_1297 player = new class_1297(class_1299.PLAYER, level) { };
                    class_1297 boat = new class_1297(class_7923.field_41177.method_63535(class_2960.method_12829("minecraft:bamboo_chest_raft")), level) { };
                    drifter.method_5814(x + 0.5, y + 0.1, z + 0.5);
                    player.method_5814(x + 0.5, y + 0.1, z + 0.5);
                    boat.method_5814(x + 0.5, y + 0.1, z + 0.5);
                    DriftingEntities.carry(drifter);
                    DriftingEntities.carry(player);
                    DriftingEntities.carry(boat);
                    double dx = drifter.method_23317() - (x + 0.5), dz = drifter.method_23321() - (z + 0.5);
                    assertTrue(Math.hypot(dx, dz) > 0, "carried");
                    // Along the current, and only sideways.
                    assertEquals(0, dx * StreamFlowGrid.vz(angle) - dz * StreamFlowGrid.vx(angle), 1e-9);
                    assertTrue(dx * StreamFlowGrid.vx(angle) + dz * StreamFlowGrid.vz(angle) > 0);
                    assertEquals(y + 0.1, drifter.method_23318(), 1e-9);
                    // The player's x is compared with tolerance 0, so any push at all fails the
                    // check.
                    assertEquals(x + 0.5, player.method_23317(), 0.0, "not of the drifting tag");
                    assertEquals(drifter.method_23317(), boat.method_23317(), 1e-9, "a raft drifts as an item does");
                    assertEquals(drifter.method_23321(), boat.method_23321(), 1e-9);
                    // Out of the water nothing drifts.
                    drifter.method_5814(x + 0.5, 200, z + 0.5);
                    DriftingEntities.carry(drifter);
                    assertEquals(x + 0.5, drifter.method_23317(), 0.0);
                    // One current-bearing water block is enough; the fail below runs only when the
                    // whole chunk has none.
                    return;
                }
        fail("no current in chunk " + CX + ", " + CZ);
    }

    @Test
    void aChunkStepWaitsForItsPlates() throws Exception {
        RiverEngine engine = StreamsWorldgen.engine(overworld());
        class_1923 far = new class_1923(1500, 1500);
        // The chunk stub overrides only its position, so the defer decision sees chunk (1500,
        // 1500), whose plates are not built yet.
        class_2818 chunk = new class_2818() {
            @Override
            public class_1923 method_12004() {
                return far;
            }
        };
        AtomicInteger ran = new AtomicInteger();
        // The step counts its runs and returns its chunk unchanged, so the held future can be
        // checked to complete with that same chunk.
        class_9770 step = new class_9770(c -> {
            ran.incrementAndGet();
            return c;
        });
        // The counters are shared by every test on the server, so they are read here and the
        // checks below compare against these values.
        long deferred = FlowTrace.deferred.get(), resumed = FlowTrace.resumed.get();
        assertFalse(engine.platesReadyNear(far.method_8326() + 8.0, far.method_8328() + 8.0, 32.0));
        // A step of the nether, which has no engine, runs at once.
        assertNull(ChunkStepDefer.defer(step, new class_9312(StartedServer.get().method_3847(class_1937.field_25180)), null, chunk));
        // In the overworld, with the plates missing, a future comes back in place of the run, and
        // the step has not run yet.
        CompletableFuture<class_2791> held = ChunkStepDefer.defer(step, new class_9312(overworld()), null, chunk);
        assertNotNull(held);
        assertEquals(0, ran.get());
        assertEquals(deferred + 1, FlowTrace.deferred.get());
        assertNotNull(LoadingNotice.currentText());
        // The held future completes within 60 seconds with the stub chunk, after exactly one run
        // of the step, and the plates near the chunk are then ready.
        assertSame(chunk, held.get(60, TimeUnit.SECONDS));
        assertEquals(1, ran.get());
        assertEquals(resumed + 1, FlowTrace.resumed.get());
        assertTrue(engine.platesReadyNear(far.method_8326() + 8.0, far.method_8328() + 8.0, 32.0));
        assertNull(LoadingNotice.currentText());
        // With its plates ready the step runs at once.
        assertNull(ChunkStepDefer.defer(step, new class_9312(overworld()), null, chunk));
    }

    @Test
    void heightsMarkTheOceanAndElsewhereFindTheGeneratorsGroundBlendedBetweenSamples() {
        class_3218 level = overworld();
        RiverEngine engine = StreamsWorldgen.engine(level);
        class_7138 noise = level.method_14178().method_41248();
        RiverFlowField.BiomeClass biomes = RiverFlowFields.classifierFor(level);
        int ocean = 0, land = 0;
        // Samples lie every terrainSampleSpacing (32) blocks; a column halfway between two is their mean.
        for (int x = -4096; x <= 4096; x += 128) {
            // x is a multiple of 128, so x / 2 is already a multiple of 32 and z lies on the
            // sample grid; x = 384 gives z = 192.
            int z = x / 2 & ~31;
            // A column classed 2 counts as ocean, which groundHeight marks with a value at or
            // below -999.
            if (biomes.classify(x, z) == 2) {
                assertTrue(engine.groundHeight(x, z) <= -999.0, "ocean at " + x + ", " + z);
                ocean++;
            } else if (biomes.classify(x + 32, z) != 2) {
                double ground = level.method_14178().method_12129().method_16397(x, z, class_2902.class_2903.field_13195, level, noise) - 1;
                assertEquals(ground, engine.groundHeight(x, z), "at " + x + ", " + z);
                // Halfway between two samples the height is their mean: grounds of 70 and 74 give
                // 72 at x + 16.
                assertEquals((ground + engine.groundHeight(x + 32, z)) / 2, engine.groundHeight(x + 16, z), 1e-9);
                land++;
            }
        }
        // Across the 65 columns from -4096 to 4096 both branches have to run at least once, so
        // neither check passes without being used.
        assertTrue(ocean > 0 && land > 0, ocean + " ocean, " + land + " land");
    }
}
