package dev.pritavan.host;

import static org.junit.jupiter.api.Assertions.*;

import dev.pritavan.worldgen.StreamsWorldgen;
import dev.pritavan.worldgen.bank.BankStyle;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class HostExampleTest {
    /** Seed 7 has a stream running by (264, 260) on the stand-in terrain. */
    @Test
    void serverStartsTheModCarvesStreamsAroundThePlayerAnswersCommandsAndStops(@TempDir Path world) throws IOException {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        HostExample.Server server;
        try {
            server = HostExample.run(new String[] {world.toString(), "7"},
                    new BufferedReader(new StringReader("tp 264 260\n/streams trace\nstop\n")));
        } finally {
            System.setOut(console);
        }
        String printed = out.toString(StandardCharsets.UTF_8);
        assertTrue(printed.contains("[feedback] Full column trace for (264, 260)"), printed);
        assertTrue(printed.contains(dev.pritavan.command.StreamsCommands.welcomeMessage().getString()), "JOIN welcomes the player: " + printed);

        class_3218 overworld = server.method_30002();
        // The mod's data went into the world's registries, and the river bank style reads its biome tag.
        assertTrue(overworld.method_30349().method_30530(BankStyle.REGISTRY_KEY)
                .method_17966(class_2960.method_60655("pritavan", "river")).isPresent());
        // The stand-in terrain puts water below sea level only: water above it is the carved stream.
        int streamWater = 0;
        for (int x = 232; x < 296; x++)
            for (int z = 228; z < 292; z++)
                for (int y = 64; y < 100; y++)
                    if (overworld.method_8320(new class_2338(x, y, z)).method_27852(class_2246.field_10382)) streamWater++;
        assertTrue(streamWater > 0, "no stream water around (264, 260)");

        // SERVER_STOPPING dropped the engine; the welcome list was saved at stop.
        assertNull(StreamsWorldgen.active());
        assertTrue(Files.exists(world.resolve("data/pritavan_welcomed.json")));
        assertTrue(server.method_3750());
    }
}
