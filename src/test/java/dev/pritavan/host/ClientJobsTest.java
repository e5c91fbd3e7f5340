/*
 * Runs the mod's client jobs, in a fixed order, through a host server and client: bubble
 * particles, stream and waterfall voices, biome tint on stream water, and flow grids sent from the
 * server. Setup points the config at a temporary directory, initialises the client fixture and
 * binds the water tag to four fluids, including both stream fluids. It then starts a server with
 * seed 42, joins a player and lays a 16-wide strip of stream water just below the player's feet.
 * Every test depends on that shared world and on the @Order sequence. Teardown reloads the
 * defaults and restores the config directory.
 */
package dev.pritavan.host;

import dev.pritavan.client.StreamAudio;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.net.StreamFlowNet;
import dev.pritavan.flow.ClientFlowGrids;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The client jobs through PritaVanFabricClient as the start joins it, beside a made-up stream: stream water
 * in the chunks at x 0..15 around the player, open to the air, with a flow grid toward +x.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    @TempDir
    static Path dir;
    static Path savedConfig;
    static HostExample.Server server;
    static HostClient client;
    static int waterY;

    @BeforeAll
    static void join() throws Exception {
        savedConfig = StandInLoader.INSTANCE.getConfigDir();
        StandInLoader.INSTANCE.setConfigDir(dir);
        StreamsConfigFabric.load();
        ClientFixture.init();
        // The water tag as the data pack loads it.
        class_7923.field_41173.bindTag(class_3486.field_15517,
                List.of(class_3612.field_15910, class_3612.field_15909, StreamFluids.SOURCE, StreamFluids.FLOWING));
        server = new HostExample.Server(dir.resolve("world"), 42);
        server.start();
        server.join("Player");
        client = new HostClient(server);
        client.tick();
        // The water layer sits one block below the player's feet.
        waterY = (int) Math.floor(client.field_1724.method_23318()) - 1;
        for (int x = 0; x < 16; x++) {
            for (int z = -32; z < 32; z++) {
                client.field_1687.method_8652(new class_2338(x, waterY, z), StreamFluids.STREAM_BLOCK.method_9564(), 3);
                for (int y = waterY + 1; y < waterY + 40; y++) {
                    client.field_1687.method_8652(new class_2338(x, y, z), class_2246.field_10124.method_9564(), 3);
                }
            }
        }
        byte[] grid = new byte[256];
        // One grid array is shared by chunks z -2..1, which cover z -32..31, the same span as the
        // water.
        for (int cz = -2; cz < 2; cz++) ClientFlowGrids.put(0, cz, grid);
    }

    @AfterAll
    static void restore() throws Exception {
        StandInLoader.INSTANCE.setConfigDir(Files.createTempDirectory("pritavan-defaults"));
        StreamsConfigFabric.load();
        StandInLoader.INSTANCE.setConfigDir(savedConfig);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) client.tick();
    }

    @Test
    @Order(1)
    void particlesRiseOnTheStreamAndStopWhenStreamBubblesIsOff() {
        // Twenty ticks give the spawner time to place particles on the stream.
        ticks(20);
        List<class_703> spawned = client.field_1713.particles();
        assertFalse(spawned.isEmpty());
        for (class_703 p : spawned) {
            // Each particle lies within a few blocks of the strip's x 0..15 and near the block
            // above the water.
            assertTrue(p.field_3874 > -3 && p.field_3874 < 19 && Math.abs(p.field_3854 - waterY - 1) < 3, p.getClass() + " at " + p.field_3874);
        }
        // Turning bubbles off takes effect at once: after it, no new particle object appears,
        // checked by identity.
        StreamsConfigFabric.setValues(null, Map.of("streamBubbles", "0"));
        Set<class_703> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(client.field_1713.particles());
        ticks(20);
        for (class_703 p : client.field_1713.particles()) assertTrue(before.contains(p), "new " + p.getClass());
        // Turned back on so the later ordered tests run with bubbles.
        StreamsConfigFabric.setValues(null, Map.of("streamBubbles", "1"));
    }

    @Test
    @Order(2)
    void streamVoicesPlayBesideTheStreamAndItsWaterfall() {
        // A waterfall onto the stream: falling water three wide and five high, open to the sky.
        for (int z = 6; z < 9; z++) {
            for (int y = waterY + 1; y <= waterY + 5; y++) {
                client.field_1687.method_8652(new class_2338(8, y, z), class_2246.field_10382.method_9564().method_11657(class_2404.field_11278, 8), 3);
            }
        }
        ticks(40);
        String summary = StreamAudio.debugSummary();
        assertTrue(summary.matches("(?s).*flat columns: [1-9].*"), summary);
        // Each pattern requires a nonzero target volume, meaning a nonzero digit after "0.", and a
        // playing voice.
        assertTrue(summary.matches("(?s).*gentle_1 +target 0\\.[0-9]*[1-9][0-9]* +actual .* playing.*"), summary);
        assertTrue(summary.matches("(?s).*waterfall drops: [1-9].*fall_1 +target 0\\.[0-9]*[1-9][0-9]* +actual .* playing.*"), summary);
        assertTrue(client.method_1483().played().stream()
                .anyMatch(s -> ((class_1101) s).method_4775().toString().equals("pritavan:stream_gentle")));

        // Four one-block drops apart from each other, too light for the roar: the falls take the fall voices, and
        // the roar stays silent.
        Map<Long, long[]> feet = new HashMap<>();
        // Drops at x -10, -2, 6 and 14, eight blocks apart, all at z 4 with the same value array.
        for (int i = 0; i < 4; i++) feet.put(class_2338.method_10064(-10 + 8 * i, waterY, 4), new long[] {1, 0, 0});
        // Calling StreamAudio.tick directly sixty times with these drops lets the targets settle.
        for (int i = 0; i < 60; i++) StreamAudio.tick(client.field_1687, client.field_1724, feet, true, 1.0);
        summary = StreamAudio.debugSummary();
        assertTrue(summary.matches("(?s).*fall_3 +target 0\\.[0-9]*[1-9].*"), summary);
        assertTrue(summary.matches("(?s).*roar +target 0\\.000 .*"), summary);
    }

    @Test
    @Order(3)
    void aStreamCellTakesTheTintOfTheLandBiomesOnEachSide() {
        class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
        // Only the stream biome is registered, so the new level can find it by key; the two land
        // biomes are built without registration.
        class_6880<class_1959> stream = biomes.add(class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("pritavan", "stream")),
                new class_1959(0.5f, 0.5f, 0x3F76E4, 0x91BD59, 0x77AB2F, new class_5485()));
        class_6880<class_1959> west = class_6880.method_40223(new class_1959(0.8f, 0.4f, 0xFF0000, 0x91BD59, 0x77AB2F, new class_5485()));
        class_6880<class_1959> east = class_6880.method_40223(new class_1959(0.8f, 0.4f, 0x0000FF, 0x91BD59, 0x77AB2F, new class_5485()));
        for (int cx = -2; cx <= 2; cx++) {
            for (int cz = -2; cz <= 2; cz++) {
                // Chunks x -2..-1 get the west biome, chunk 0 the stream and chunks 1..2 the east,
                // so the stream biome covers x 0..15.
                class_6880<class_1959> biome = cx < 0 ? west : cx == 0 ? stream : east;
                for (class_2826 section : client.field_1687.method_2935().method_12126(cx, cz, false).method_12006()) {
                    class_2841<class_6880<class_1959>> container = (class_2841<class_6880<class_1959>>) section.method_38294();
                    // Fills all 64 entries of each section; the low two bits of i, the next two
                    // and the top two give the three coordinates.
                    for (int i = 0; i < 64; i++) container.method_12328(i & 3, i >> 2 & 3, i >> 4, biome);
                }
            }
        }
        // A new client level whose registries hold the stream biome; the chunks arrive again.
        client.field_1687 = new class_638(class_1937.field_25179, client.field_1687.method_8597(), class_5455.of(biomes));
        client.tick();
        client.field_1769.method_8571(0, waterY >> 4, 0);
        client.tick();
        class_761.Drawn drawn = client.field_1769.drawn(new class_2338(8, waterY, 4));
        assertEquals(List.of(class_2960.method_60655("minecraft", "block/water_still"), class_2960.method_60655("minecraft", "block/water_flow"),
                class_2960.method_60655("minecraft", "block/water_overlay")), drawn.sprites());
        // The red 0xFF0000 and blue 0x0000FF of the two sides blend to 0x800080 on a cell in the
        // middle of the strip. At x 1, near the west edge, the west colour comes through whole.
        assertEquals(0x800080, drawn.tint());
        assertEquals(0xFF0000, client.field_1769.drawn(new class_2338(1, waterY, 4)).tint());
    }

    @Test
    @Order(4)
    void aGridFromTheServerIsStoredRemeshedAndDroppedOnDisconnect() {
        byte[] grid = new byte[256];
        // One nonzero angle byte, at column index 3 of chunk (0, 1).
        grid[3] = 64;
        int rebuilt = client.field_1769.rebuilt();
        // The payload travels through server networking and is handled on the next client tick.
        ServerPlayNetworking.send(server.player, new StreamFlowNet.FlowGridPayload(0, 1, grid));
        client.tick();
        assertArrayEquals(grid, ClientFlowGrids.gridAt(0, 1));
        // Receiving the grid triggers a remesh, seen as a higher rebuild count.
        assertTrue(client.field_1769.rebuilt() > rebuilt);
        // Block (3, waterY, 16) is local column (3, 0) of chunk (0, 1), the column whose byte was
        // set.
        assertNotNull(client.field_1769.drawn(new class_2338(3, waterY, 16)));
        // Stopping the client disconnects it, and its grids are dropped.
        client.stop();
        assertNull(ClientFlowGrids.gridAt(0, 1));
    }
}
