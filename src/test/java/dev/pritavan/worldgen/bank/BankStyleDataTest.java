/*
 * Decodes the bundled temperate bank style JSON through BankStyle.CODEC after registering four
 * blocks by id, then checks its biomes, the blocks chosen for the bed, waterline and bank zones,
 * and its cohesion. A second test writes a settings file and checks that BankFeatureLoader.read
 * keeps only its well-formed entries.
 */
package dev.pritavan.worldgen.bank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BankStyleDataTest {
    @Test
    void shippedStyleDecodesThroughItsCodec() throws Exception {
        // The game's blocks are registered before any data pack loads.
        var gravel = class_2246.field_10255.method_9564();
        // register adds a block under its minecraft id only when the id is absent, so repeated
        // runs in one JVM never register an id twice.
        register("gravel", class_2246.field_10255);
        register("coarse_dirt", class_2246.field_10253);
        register("dirt", class_2246.field_10566);
        register("sand", class_2246.field_10102);
        try (var in = new InputStreamReader(BankStyleDataTest.class.getResourceAsStream(
                "/data/pritavan/pritavan/bank_style/temperate.json"), StandardCharsets.UTF_8)) {
            BankStyle style = BankStyle.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(in)).getOrThrow();
            assertTrue(style.biomes().contains(class_2960.method_60655("minecraft", "plains")));
            // zoneBlock takes a zone and a fraction; the bed at 0.5 must give gravel, the
            // waterline at 0.1 coarse dirt, and the bank at 0.5 a block isChameleon accepts.
            assertEquals(gravel, style.zoneBlock(BankStyle.BED, 0.5));
            assertEquals(class_2246.field_10253.method_9564(), style.zoneBlock(BankStyle.WATERLINE, 0.1));
            assertTrue(BankStyle.isChameleon(style.zoneBlock(BankStyle.BANK, 0.5)));
            assertEquals(-1F, style.cohesion());
        }
    }

    private static void register(String path, net.minecraft.class_2248 block) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        if (class_7923.field_41175.method_17966(id).isEmpty()) class_2378.method_10230(class_7923.field_41175, id, block);
    }

    @Test
    void settingsFileKeepsGoodEntriesAndSkipsBadOnes(@TempDir Path dir) throws Exception {
        Path file = dir.resolve(BankFeatureLoader.FILE_NAME);
        // The second entry has no features and the third has chance 400; both are skipped, leaving
        // one entry with chance 40.
        Files.writeString(file, """
                [ {"features": ["pritavan:boulder"], "chance": 40},
                  {"chance": 10},
                  {"features": ["pritavan:log"], "chance": 400} ]
                """);
        var entries = BankFeatureLoader.read(file);
        assertEquals(1, entries.size());
        assertEquals(40, entries.get(0).chance());
    }
}
