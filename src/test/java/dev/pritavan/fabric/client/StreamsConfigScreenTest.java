/*
 * Drives the mod-menu config screen against a temporary config directory. open() builds the screen
 * from StreamsModMenu's factory with a 400 by 300 size, and widget() finds a child by the start of
 * its label. One test draws the screen, checks the drawn text and a toggle's tooltip, flips the
 * toggle, types a number and presses Done, then checks the common file and the static settings.
 * The other flips the toggle twice and checks that Done leaves the file's modified time alone.
 */
package dev.pritavan.fabric.client;

import dev.pritavan.fabric.StreamsConfigFabric;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import static org.junit.jupiter.api.Assertions.*;

class StreamsConfigScreenTest {
    @TempDir
    Path dir;
    private Path saved;

    @BeforeEach
    void useTempDir() {
        saved = StandInLoader.INSTANCE.getConfigDir();
        StandInLoader.INSTANCE.setConfigDir(dir);
        // Loading writes the common file before each test, and the second test needs that file to
        // set its time stamp.
        StreamsConfigFabric.load();
    }

    @AfterEach
    void restore() throws Exception {
        StandInLoader.INSTANCE.setConfigDir(Files.createTempDirectory("pritavan-defaults"));
        StreamsConfigFabric.load();
        StandInLoader.INSTANCE.setConfigDir(saved);
    }

    private static class_437 open() {
        class_437 screen = new StreamsModMenu().getModConfigScreenFactory().create(null);
        screen.method_25423(null, 400, 300);
        return screen;
    }

    private static class_339 widget(class_437 screen, String message) {
        for (class_364 child : screen.method_25396()) {
            // Matches by label prefix because a label such as a toggle's carries its value after
            // the name, as in "generateStreams: ON".
            if (child instanceof class_339 w && w.method_25369().getString().startsWith(message)) return w;
        }
        throw new AssertionError("no widget " + message);
    }

    private static Path common(Path dir) {
        return dir.resolve("pritavan-common.cfg");
    }

    @Test
    void showsTheSettingsAndSavesAChangeOnDone() throws Exception {
        class_437 screen = open();
        class_332 gfx = new class_332(400, 300);
        screen.method_25394(gfx, 0, 0, 0);
        assertTrue(gfx.drawn().stream().anyMatch(d -> d.text().equals(screen.method_25440().getString())));
        assertTrue(gfx.drawn().stream().anyMatch(d -> d.text().equals("generateStreams: ON")));

        class_5676<?> toggle = (class_5676<?>) widget(screen, "generateStreams");
        String tip = toggle.method_51254().text().getString();
        // The tooltip must state both the cost and when the change takes effect.
        assertTrue(tip.contains("Cost: high") && tip.contains("Applies: after a world reload -- changes stream layout"), tip);
        // One press flips generateStreams from its default of true to false.
        toggle.method_25306();
        ((class_342) widget(screen, "minStreamLength")).method_1852("60");
        ((class_4185) widget(screen, "Done")).method_25306();

        // Changes are written only after Done, so the file and the static values both show the two
        // edits.
        String text = Files.readString(common(dir));
        assertTrue(text.contains("generateStreams = false") && text.contains("minStreamLength = 60"), text);
        assertFalse(StreamsConfigFabric.generateStreams());
        assertEquals(60, StreamsConfigFabric.minStreamLength());
    }

    @Test
    void writesNothingWhenNothingChanged() throws Exception {
        // A modified time of 0 makes any write on Done show up as a changed time.
        Files.setLastModifiedTime(common(dir), FileTime.fromMillis(0));
        class_437 screen = open();
        class_5676<?> toggle = (class_5676<?>) widget(screen, "generateStreams");
        // Two presses bring the toggle back to its first value, so nothing differs from the loaded
        // settings.
        toggle.method_25306();
        toggle.method_25306();
        ((class_4185) widget(screen, "Done")).method_25306();
        assertEquals(0, Files.getLastModifiedTime(common(dir)).toMillis());
    }
}
