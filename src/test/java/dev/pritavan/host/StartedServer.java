package dev.pritavan.host;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_3218;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * One server started as the start does (the mod's entrypoint once, then the server events), shared by the
 * test classes of the server's jobs: seed 7, with a stream by (264, 260).
 */
final class StartedServer {
    private static HostExample.Server server;

    private StartedServer() {
    }

    static synchronized HostExample.Server get() throws IOException {
        if (server == null) {
            HostExample.runEntrypoints(false);
            server = new HostExample.Server(Files.createTempDirectory("pritavan-started").resolve("world"), 7);
            server.start();
            server.join("Player");
        }
        return server;
    }

    /** Runs a command line as an operator at x, z in the level; the feedback lines, errors marked "[error] ". */
    static List<String> command(class_3218 level, double x, double z, String line) {
        class_2168 source = new class_2168(level, new class_243(x, 80, z), 4);
        server.commands.execute(source, line);
        return source.output().stream().map(o -> (o.error() ? "[error] " : "") + o.text().getString()).toList();
    }

    static class_3218 overworld() {
        return server.method_30002();
    }

    static class_3218 nether() {
        return server.method_3847(class_1937.field_25180);
    }

    /** The world folder. */
    static Path folder() {
        return server.method_27050(net.minecraft.class_5218.field_24188);
    }
}
