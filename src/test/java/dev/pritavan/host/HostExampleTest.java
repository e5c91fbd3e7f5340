package dev.pritavan.host;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.*;
import net.minecraft.*;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class HostExampleTest {
    @Test
    void startsAServerWithChunksAroundThePlayerAndStops(@TempDir Path world) throws IOException {
        HostExample.Server server = HostExample.run(new String[] {world.toString(), "7"},
                new BufferedReader(new StringReader("tp 200 -40\nstop\n")));
        class_3218 overworld = server.method_30002();
        assertEquals(class_1937.field_25179, overworld.method_27983());
        assertNotSame(overworld, server.method_3847(class_1937.field_25180));
        assertTrue(overworld.method_8393(200 >> 4, -40 >> 4));
        assertTrue(overworld.method_8393(0, 0));
        assertTrue(server.method_3750());
    }
}
