package dev.pritavan.host;

import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.client.StreamsConfigScreen;
import dev.pritavan.fabric.net.StreamFlowNet;
import dev.pritavan.flow.ClientFlowGrids;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_339;
import net.minecraft.class_364;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.*;

class HostClientTest {
    @Test
    void clientShowsTheServersChunksTicksTheModAndOpensItsConfigScreen(@TempDir Path dir) throws Exception {
        Path savedConfig = StandInLoader.INSTANCE.getConfigDir();
        StandInLoader.INSTANCE.setConfigDir(dir);
        StreamsConfigFabric.load();
        try {
            ClientFixture.init();
            HostExample.Server server = new HostExample.Server(dir.resolve("world"), 42);
            server.start();
            server.join("Player");
            List<class_1923> loaded = new ArrayList<>();
            ClientChunkEvents.CHUNK_LOAD.register((level, chunk) -> loaded.add(chunk.method_12004()));

            HostClient client = new HostClient(server);
            class_2818 origin = server.method_30002().method_14178().method_12126(0, 0, false);
            assertSame(origin, client.field_1687.method_2935().method_12126(0, 0, false));
            assertTrue(loaded.contains(new class_1923(0, 0)));

            // The first END_CLIENT_TICK sees a new level, and the mod drops the grids of the one before.
            byte[] grid = new byte[256];
            Arrays.fill(grid, (byte) -1);
            ClientFlowGrids.put(40, 40, grid);
            client.tick();
            assertNull(ClientFlowGrids.gridAt(40, 40));
            // A payload from the server reaches the mod's receiver, which stores it on the client's next tick.
            grid[17] = 8;
            ServerPlayNetworking.send(server.player, new StreamFlowNet.FlowGridPayload(0, 0, grid));
            assertNull(ClientFlowGrids.gridAt(0, 0));
            client.tick();
            assertArrayEquals(grid, ClientFlowGrids.gridAt(0, 0));
            // Far away, the origin chunk leaves the client level and CHUNK_UNLOAD drops its grid.
            server.run("tp 400 400");
            client.tick();
            assertFalse(client.field_1687.method_2935().method_12123(0, 0));
            assertNull(ClientFlowGrids.gridAt(0, 0));

            assertTrue(client.run("config"));
            assertInstanceOf(StreamsConfigScreen.class, client.field_1755);
            List<String> widgets = new ArrayList<>();
            for (class_364 child : client.field_1755.method_25396()) widgets.add(((class_339) child).method_25369().getString());
            int toggle = widgets.indexOf("generateStreams: ON") + 1;
            assertTrue(toggle > 0, widgets.toString());
            client.run("click " + toggle);
            client.run("close");
            assertNull(client.field_1755);
            assertFalse(StreamsConfigFabric.generateStreams());
            assertFalse(client.run("/help"));
            client.stop();
        } finally {
            StandInLoader.INSTANCE.setConfigDir(Files.createTempDirectory("pritavan-defaults"));
            StreamsConfigFabric.load();
            StandInLoader.INSTANCE.setConfigDir(savedConfig);
        }
    }

    /**
     * The flight harness, on from the JVM's start as the README runs it, so in a start of its own: after takeoff
     * (tick 200) the player flies along +x and the chunks ahead of it are generated and carved.
     */
    @Test
    void harnessFliesThePlayerAlongXAndTheChunksAheadAreGenerated(@TempDir Path dir) throws Exception {
        Process start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "-Dpritavan.harness=fly", "-Dpritavan.harnessclimb=0",
                "-Dpritavan.harnessspeed=10", HostExample.class.getName(), "world", "42", "--client")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (Writer in = start.outputWriter(StandardCharsets.UTF_8)) {
            in.write("\n".repeat(300) + "stop\n");
        }
        List<int[]> reports = new ArrayList<>();
        Pattern report = Pattern.compile("\\[SR-HARNESS] t=\\d+ x=(-?\\d+) carves=(\\d+)");
        try (BufferedReader out = new BufferedReader(new InputStreamReader(start.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = out.readLine()) != null; ) {
                Matcher m = report.matcher(line);
                if (m.find()) reports.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
            }
        }
        assertEquals(0, start.waitFor());
        // Reports at ticks 200 (takeoff) and 300: 100 ticks at half a block a tick, past new columns of 5 chunks.
        assertEquals(2, reports.size());
        assertTrue(reports.get(1)[0] - reports.get(0)[0] >= 45, "x rises");
        assertTrue(reports.get(1)[1] - reports.get(0)[1] >= 10, "the chunks ahead are generated");
    }
}
