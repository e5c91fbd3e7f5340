/*
 * Runs /streams subcommands as an operator through StartedServer.command and compares the feedback
 * lines, where errors carry an "[error] " prefix. All tests share one started server, so a regen
 * confirmation window or a running census can still be there for a later test.
 */
package dev.pritavan.host;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static dev.pritavan.host.StartedServer.*;
import static org.junit.jupiter.api.Assertions.*;

/** /streams on the started server: each subcommand's result and its error paths. */
class StreamsCommandsTest {
    /**
     * The error that trace, map, regen and census return in the nether.
     */
    private static final String NOT_OVERWORLD = "[error] Streams only generate in the overworld.";

    @BeforeAll
    static void start() throws IOException {
        StartedServer.get();
    }

    @Test
    void traceAndMapWriteTheLogAndRefuseOtherDimensions() {
        // The source at (176.5, 208.5) is reported as block column (176, 208).
        assertEquals(List.of("Full column trace for (176, 208) written to the server log."),
                command(overworld(), 176.5, 208.5, "/streams trace"));
        assertTrue(command(overworld(), 176.5, 208.5, "/streams map").get(0).endsWith("radius 48 written to the server log."));
        assertTrue(command(overworld(), 176.5, 208.5, "/streams map 16").get(0).endsWith("radius 16 written to the server log."));
        assertEquals(List.of(NOT_OVERWORLD), command(nether(), 0, 0, "/streams trace"));
        assertEquals(List.of(NOT_OVERWORLD), command(nether(), 0, 0, "/streams map 16"));
    }

    @Test
    void regenMarksOnlyWhenTheSameAreaIsAskedTwiceWithinTheWindow() throws IOException {
        Path pending = folder().resolve("pritavan/regen_pending.txt");
        // The pending list is deleted first, so the file checks below see only what this test
        // marks.
        Files.deleteIfExists(pending);
        assertTrue(command(overworld(), 40, 40, "/streams regen").get(0).contains("Run the same command again within 30 seconds"));
        // Another area (or radius) starts a new window and marks nothing.
        assertTrue(command(overworld(), 40, 40, "/streams regen 2").get(0).startsWith("This will PERMANENTLY regenerate the 5x5"));
        assertFalse(Files.exists(pending));
        // The same area and radius a second time, within the window, writes the list: one trace
        // line, then the 25 chunks 0 to 4 on each axis around chunk (2, 2), which holds block 40.
        assertTrue(command(overworld(), 40, 40, "/streams regen 2").get(0).startsWith("Marked the 5x5 chunks around (40, 40)"));
        List<String> lines = Files.readAllLines(pending);
        assertEquals("trace 40 40 40", lines.get(0));
        assertEquals(26, lines.size());
        assertTrue(lines.contains("chunk 0 0") && lines.contains("chunk 4 4") && !lines.contains("chunk 5 4"));
        // A third run asks again instead of marking twice.
        assertTrue(command(overworld(), 40, 40, "/streams regen 2").get(0).startsWith("This will"));
        assertEquals(26, Files.readAllLines(pending).size());
        assertEquals(List.of(NOT_OVERWORLD), command(nether(), 0, 0, "/streams regen"));
    }

    @Test
    void onlyOneCensusRunsAtATime() {
        // Radius 256 covers 512 x 512 blocks around the source.
        assertEquals(List.of("Perch census started (512x512 blocks around 176, 208); results go to the server log."),
                command(overworld(), 176, 208, "/streams census 256"));
        // The census started above is still running, so a second request is refused.
        assertEquals(List.of("[error] A perch census is already running."), command(overworld(), 176, 208, "/streams census 8"));
        assertEquals(List.of(NOT_OVERWORLD), command(nether(), 0, 0, "/streams census 8"));
    }

    @Test
    void clientDiagnosticsNeedTheIntegratedClient() {
        List<String> out = command(overworld(), 0, 0, "/streams client");
        // Only the last feedback line is checked, since lines before it are not fixed here.
        assertTrue(out.get(out.size() - 1).startsWith("client diagnostics need the integrated client"), out.toString());
    }
}
