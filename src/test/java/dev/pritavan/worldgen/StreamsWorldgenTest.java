package dev.pritavan.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pritavan.core.RiverEngine;

import java.nio.file.Path;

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
}
