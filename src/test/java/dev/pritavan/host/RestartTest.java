/*
 * Each test starts fresh seed-7 servers on a temporary world folder, stops them and starts them
 * again on the same folder to see what carries over between starts. The welcome test adds players
 * through the player list and fires the JOIN event by hand, collecting chat through the player's
 * message callback. The regen test reads region-file headers straight from disk to tell which
 * chunks a start wiped. The biome test reads StreamBiomeBridge's static fields after a second
 * start.
 */
package dev.pritavan.host;

import dev.pritavan.worldgen.StreamBiomeBridge;
import dev.pritavan.worldgen.StreamsWorldgen;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1959;
import net.minecraft.class_2168;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_7924;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs that span a restart of a world: the welcome once per world, /streams regen's wipe at the next start, and the
 * stream biome's river spawns.
 */
class RestartTest {
    @BeforeAll
    static void entrypoint() throws IOException {
        // StartedServer.get runs HostExample.runEntrypoints before starting its own server, so the
        // servers these tests start find the mod's handlers already registered.
        StartedServer.get();
    }

    private static HostExample.Server start(Path world) throws IOException {
        // Calling this again with the same folder is how a test restarts a world.
        HostExample.Server server = new HostExample.Server(world, 7);
        server.start();
        return server;
    }

    /** A player joins (JOIN fires); the chat it was sent. */
    private static List<String> join(HostExample.Server server, String name) {
        List<String> chat = new ArrayList<>();
        // The lambda receives every message sent to the player, so the returned list holds exactly
        // the chat this join produced.
        class_3222 player = new class_3222(server.method_30002(), name,
                UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), text -> chat.add(text.getString()));
        server.method_3760().join(player, true);
        // The JOIN event is fired by hand, with a PacketSender that overrides nothing; whatever
        // the mod sends on join shows up in the chat list.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() { }, server);
        return chat;
    }

    @Test
    void welcomeOnlyTheFirstPlayerToJoinAWorldEver(@TempDir Path dir) throws IOException {
        HostExample.Server server = start(dir.resolve("world"));
        List<String> first = join(server, "Alex");
        assertEquals(1, first.size());
        assertEquals(dev.pritavan.command.StreamsCommands.welcomeMessage().getString(), first.get(0));
        // A second player in the same world gets nothing, so the welcome is kept per world rather
        // than per player.
        assertEquals(List.of(), join(server, "Sam"));
        server.stop();
        // After a stop and a new start on the same folder, Alex is not welcomed again, so the
        // welcomed record outlives the stop.
        assertEquals(List.of(), join(start(dir.resolve("world")), "Alex"));
        // Another world welcomes again.
        assertEquals(1, join(start(dir.resolve("other")), "Alex").size());
    }

    private static int slot(Path world, int cx, int cz) throws IOException {
        // A region file holds 32 x 32 chunks; the arithmetic shift floors, so chunk (-1, 1) lands
        // in r.-1.0.mca.
        Path file = world.resolve("region/r." + (cx >> 5) + "." + (cz >> 5) + ".mca");
        try (RandomAccessFile raf = new RandomAccessFile(file.toFile(), "r")) {
            // The header is 1024 four-byte location entries indexed (cx & 31) + (cz & 31) * 32;
            // for chunk (-1, 1) that is 31 + 32 = 63, byte 252. A zero entry means no chunk is
            // stored there.
            raf.seek(((cx & 31) + (cz & 31) * 32) * 4L);
            return raf.readInt();
        }
    }

    @Test
    void regenWipesTheMarkedChunksAtTheNextStartAndTheyRegenerate(@TempDir Path dir) throws IOException {
        Path world = dir.resolve("world");
        HostExample.Server server = start(world);
        server.join("Player");
        class_3218 level = server.method_30002();
        // Block (5, 40, 5) lies in chunk (0, 0), inside the marked 3 x 3; (37, 40, 37) lies in
        // chunk (2, 2), outside it.
        class_2338 marked = new class_2338(5, 40, 5), kept = new class_2338(37, 40, 37);
        level.method_8652(marked, class_2246.field_10124.method_9564(), 3);
        level.method_8652(kept, class_2246.field_10124.method_9564(), 3);
        // Twice, because the first /streams regen only asks for confirmation and the second marks;
        // the source at (8, 8) sits in chunk (0, 0).
        for (int i = 0; i < 2; i++) {
            class_2168 source = new class_2168(level, new class_243(8, 80, 8), 4);
            server.commands.execute(source, "/streams regen");
        }
        server.stop();
        // Both chunks around the origin were saved at stop, so the zero checks after the restart
        // show a wipe rather than a chunk that was never written.
        assertNotEquals(0, slot(world, 0, 0));
        assertNotEquals(0, slot(world, -1, 1));

        server = start(world);
        // SERVER_STARTING wiped the 3 x 3 chunks around chunk (0, 0) from the region file, and the list is gone.
        assertEquals(0, slot(world, 0, 0));
        assertEquals(0, slot(world, -1, 1));
        // Chunk (2, 2) lies outside the 3 x 3 and keeps its entry.
        assertNotEquals(0, slot(world, 2, 2));
        assertFalse(Files.exists(world.resolve("pritavan/regen_pending.txt")));
        server.join("Player");
        level = server.method_30002();
        // The wiped chunk is generated again, so the marked block reads as the generator's block
        // instead of the one set above.
        assertTrue(level.method_8320(marked).method_27852(class_2246.field_10340), "the wiped chunk regenerated");
        assertTrue(level.method_8320(kept).method_26215(), "the chunk left alone loaded as saved");
        server.stop();
    }

    @Test
    void afterARestartTheStreamBiomeSpawnsAsTheRiverBeforeAnyChunkIsGenerated(@TempDir Path dir) throws IOException {
        // The first start and stop create the world, so the next start is a restart of an existing
        // one.
        start(dir.resolve("world")).stop();
        HostExample.Server server = start(dir.resolve("world"));
        // Readied as the first tick or chunk readies it.
        StreamsWorldgen.engine(server.method_30002());
        class_2378<class_1959> biomes = server.method_30002().method_30349().method_46759(class_7924.field_41236).orElseThrow();
        class_1959 river = biomes.method_63535(class_2960.method_12829("minecraft:river"));
        // The bridge holds the very biome instance the registry returns for pritavan:stream.
        assertSame(biomes.method_63535(class_2960.method_12829("pritavan:stream")), StreamBiomeBridge.ours);
        // The bridge's riverSpawns is the same object the river biome returns from method_30966.
        assertSame(river.method_30966(), StreamBiomeBridge.riverSpawns);
        assertTrue(StreamBiomeBridge.isStamp(river), "rebiomeStreams 1 paints the river, a stamp");
        server.stop();
    }
}
