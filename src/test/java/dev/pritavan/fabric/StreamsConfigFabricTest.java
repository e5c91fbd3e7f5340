/*
 * Exercises StreamsConfigFabric's file-backed settings in a temporary config directory. The first
 * load writes the common and client files with defaults, and text edits are read back on the next
 * load. Each test starts with load(), edits lines by exact text match and checks the static
 * getters. The tests cover values that fail to parse, setValues rewriting only changed lines, and
 * the watcher picking up edits. Because the settings are static, teardown reloads from an empty
 * directory to restore the defaults before putting the original config directory back.
 */
package dev.pritavan.fabric;

import dev.pritavan.core.config.QualityPreset;
import net.fabricmc.loader.impl.StandInLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class StreamsConfigFabricTest {
    @TempDir
    Path dir;
    private Path saved;

    @BeforeEach
    void useTempDir() {
        // Keeps the loader's own config directory so teardown can restore it.
        saved = StandInLoader.INSTANCE.getConfigDir();
        StandInLoader.INSTANCE.setConfigDir(dir);
    }

    /** Back to the defaults, so other tests in this process see them. */
    @AfterEach
    void restore() throws Exception {
        // An empty new directory makes load() see no files and fall back to defaults. Reloading
        // here matters because the values are static and shared by every test in the JVM.
        StandInLoader.INSTANCE.setConfigDir(Files.createTempDirectory("pritavan-defaults"));
        StreamsConfigFabric.load();
        StandInLoader.INSTANCE.setConfigDir(saved);
    }

    private Path common() {
        return dir.resolve(StreamsConfigFabric.COMMON_FILE);
    }

    /**
     * The assert guards the edit: if a default line's text changes, the test fails here instead of
     * quietly editing nothing.
     */
    private void edit(String from, String to) throws Exception {
        String text = Files.readString(common());
        assertTrue(text.contains(from), from);
        Files.writeString(common(), text.replace(from, to));
    }

    @Test
    void firstLoadWritesBothFilesAndAnEditIsReadBack() throws Exception {
        StreamsConfigFabric.load();
        assertTrue(Files.exists(dir.resolve(StreamsConfigFabric.CLIENT_FILE)));
        String text = Files.readString(common());
        assertTrue(text.contains("# Perf: BIGGEST DIAL"), text);
        assertEquals(16, StreamsConfigFabric.gridSpacing());
        assertEquals(2.0, dev.pritavan.platform.Services.PLATFORM.gradeWindowAbove());

        edit("gridSpacing = 16", "gridSpacing = 24");
        edit("generateStreams = true", "generateStreams = false");
        StreamsConfigFabric.load();
        assertEquals(24, StreamsConfigFabric.gridSpacing());
        assertFalse(StreamsConfigFabric.generateStreams());
        assertTrue(StreamsConfigFabric.generateRivers(), "lakes still generate");
    }

    @Test
    void aValueThatDoesNotParseKeepsItsDefault() throws Exception {
        StreamsConfigFabric.load();
        // An unparsable number and an unknown enum name both keep their defaults, while a valid
        // but different number is accepted as is.
        edit("widthScale = 1.0", "widthScale = wide");
        edit("terrainAccuracyLevel = BALANCED", "terrainAccuracyLevel = ULTRA");
        edit("maxWidth = 10.0", "maxWidth = 12.5");
        StreamsConfigFabric.load();
        assertEquals(1.0, StreamsConfigFabric.widthScale());
        assertEquals(QualityPreset.BALANCED, StreamsConfigFabric.qualityPreset());
        assertEquals(12.5, StreamsConfigFabric.maxWidth());
    }

    @Test
    void setValuesReplacesOnlyTheChangedLines() throws Exception {
        StreamsConfigFabric.load();
        // A user comment added above the line must survive the later rewrite untouched.
        edit("gridSpacing = 16", "# my own note\ngridSpacing = 16");
        List<String> before = Files.readAllLines(common());

        // The common map holds one valid number, one lower-case enum name that is stored
        // upper-cased, and one invalid width that is dropped. The second map goes to the client
        // file.
        StreamsConfigFabric.setValues(
            Map.of("gridSpacing", "20", "terrainAccuracyLevel", "accurate", "maxWidth", "huge"),
            Map.of("streamBubbles", "2"));

        List<String> after = Files.readAllLines(common());
        List<String> expected = new ArrayList<>(before);
        expected.set(before.indexOf("gridSpacing = 16"), "gridSpacing = 20");
        expected.set(before.indexOf("terrainAccuracyLevel = BALANCED"), "terrainAccuracyLevel = ACCURATE");
        // Compares the whole file: only the two accepted lines differ, so comments, order and the
        // rejected key stay as they were.
        assertEquals(expected, after);
        assertEquals(20, StreamsConfigFabric.gridSpacing());
        assertEquals(QualityPreset.ACCURATE, StreamsConfigFabric.qualityPreset());
        assertEquals(10.0, StreamsConfigFabric.maxWidth(), "a bad value is not saved");
        assertEquals(2, StreamsConfigFabric.streamBubbles());
        assertTrue(Files.readAllLines(dir.resolve(StreamsConfigFabric.CLIENT_FILE)).contains("streamBubbles = 2"));
    }

    @Test
    void theWatcherRereadsAFileEditedWhileRunning() throws Exception {
        StreamsConfigFabric.load();
        StreamsConfigFabric.startWatching();
        edit("prefetchRadius = 5", "prefetchRadius = 9");
        // The watcher runs in the background, so the test polls for up to ten seconds instead of
        // expecting the change at once.
        long until = System.currentTimeMillis() + 10_000;
        while (StreamsConfigFabric.prefetchRadius() != 9 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertEquals(9, StreamsConfigFabric.prefetchRadius());
    }
}
