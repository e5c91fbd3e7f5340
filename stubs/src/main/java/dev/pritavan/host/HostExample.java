// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package dev.pritavan.host;

import com.google.gson.*;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.networking.v1.*;
import net.minecraft.*;
import net.minecraft.server.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

/**
 * Starts the mod as Fabric Loader and the game would: calls its entrypoints, starts a server with an overworld
 * and a nether in a world folder, lets a player join and generates the chunks around it, then runs console
 * lines: {@code /command}, {@code tp x z} (into another level with {@code tp x z <level>}), {@code stop}.
 * Arguments: world folder, seed, {@code --client}.
 */
public final class HostExample {
    static final int RADIUS = 2;

    /** The server the example runs. */
    public static final class Server extends MinecraftServer {
        final class_2170 commands = new class_2170(class_2170.class_5364.field_25419);
        class_3222 player;

        /** Loads the data into the registries, adds the mods' biome features, and makes the two levels. */
        Server(Path folder, long seed) throws IOException {
            super(folder, RADIUS);
            HostData data = HostData.load();
            class_6880<class_1959> plains = data.biome("plains"), forest = data.biome("forest"), snowy = data.biome("snowy_plains"),
                    river = data.biome("river"), ocean = data.biome("ocean"), nether = data.biome("nether_wastes");
            data.applyBiomeModifications(Map.of(class_1937.field_25179, Set.of(plains, forest, snowy, river, ocean),
                    class_1937.field_25180, Set.of(nether)));
            class_5455 registries = data.registries();
            addLevel(new class_3218(this, class_1937.field_25179, new class_2874(1.0), registries,
                    new class_3754(new class_4766(plains, forest, snowy, river, ocean)), seed, folder));
            addLevel(new class_3218(this, class_1937.field_25180, new class_2874(8.0), registries,
                    new class_3754(new class_4766(nether, nether, nether, nether, nether)), seed, folder.resolve("DIM-1")));
        }
        /** Starts: SERVER_STARTING, then SERVER_STARTED. */
        void start() {
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
            setReady(true);
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
        }
        /** A player joins the overworld as an operator (JOIN) at x, z. */
        void join(String name) {
            player = new class_3222(method_30002(), name, UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)),
                    text -> System.out.println("[chat] " + text.getString()));
            method_3760().join(player, true);
            moveTo(0, 0);
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(new class_3244(player), new PacketSender() { }, this);
        }
        /** Moves the player onto the ground at x, z and generates the chunks around it. */
        void moveTo(double x, double z) {
            moved(x, player.method_23318(), z);
            int y = player.method_51469().method_8624(class_2902.class_2903.field_13202, class_3532.method_15357(x), class_3532.method_15357(z));
            player.method_5814(x, y, z);
        }
        /** A move from the player's client: the player goes to x, y, z and the chunks around it are generated. */
        void moved(double x, double y, double z) {
            player.method_5814(x, y, z);
            int cx = player.method_31477() >> 4, cz = player.method_31479() >> 4;
            for (int dz = -RADIUS; dz <= RADIUS; dz++)
                for (int dx = -RADIUS; dx <= RADIUS; dx++) player.method_51469().method_8497(cx + dx, cz + dz);
        }
        /** One tick, then END_SERVER_TICK. */
        void tick() {
            tickLevels();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        }
        /** Runs a console line as the player: a command, tp or stop. Returns false at stop. */
        boolean run(String line) {
            line = line.trim();
            if (line.equals("stop")) return false;
            if (line.startsWith("/")) {
                class_2168 source = new class_2168(player.method_51469(), new class_243(player.method_23317(), player.method_23318(), player.method_23321()), 4);
                commands.execute(source, line);
                for (class_2168.Line out : source.output()) System.out.println((out.error() ? "[error] " : "[feedback] ") + out.text().getString());
            } else if (line.startsWith("tp ")) {
                String[] parts = line.substring(3).trim().split("\\s+");
                if (parts.length > 2 && !toLevel(parts[2])) return true;
                moveTo(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                System.out.println("Teleported to " + player.method_24515().method_23854() + "; chunks loaded: " + player.method_51469().method_14178().method_14151());
            } else if (!line.isEmpty()) {
                System.out.println("Unknown line; try /<command>, tp <x> <z> or stop");
            }
            return true;
        }
        /** Moves the player into the level named (its id or path), as a portal does; false when there is none. */
        boolean toLevel(String name) {
            for (class_3218 level : method_3738()) {
                class_2960 id = level.method_27983().method_29177();
                if (!id.toString().equals(name) && !id.method_12832().equals(name)) continue;
                method_3760().leave(player);
                player.setLevel(level);
                method_3760().join(player, true);
                return true;
            }
            System.out.println("No level " + name);
            return false;
        }
        /** SERVER_STOPPING, then each level's saved data and chunks written, then each level's UNLOAD. */
        void stop() {
            ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
            for (class_3218 level : method_3738()) {
                level.method_17983().save();
                try {
                    level.method_14178().save();
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
            for (class_3218 level : method_3738()) ServerWorldEvents.UNLOAD.invoker().onWorldUnload(this, level);
            setStopped();
        }
    }

    private HostExample() {
    }

    /** Entrypoint kinds already called: as Fabric Loader, each is called once per process. */
    private static final Set<String> CALLED = new HashSet<>();

    /** Calls the entrypoints of each kind named in fabric.mod.json, once; says which classes are not in the build. */
    static synchronized void runEntrypoints(boolean client) throws IOException {
        try (InputStream in = HostExample.class.getResourceAsStream("/fabric.mod.json")) {
            JsonObject mod = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            for (String kind : client ? List.of("main", "client") : List.of("main")) {
                if (entrypoints == null || !entrypoints.has(kind) || !CALLED.add(kind)) continue;
                for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                    String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                    Object entry;
                    try {
                        entry = Class.forName(name).getDeclaredConstructor().newInstance();
                    } catch (ClassNotFoundException ex) {
                        System.out.println("Entrypoint " + kind + " " + name + " is not in the build; the host runs without it");
                        continue;
                    } catch (ReflectiveOperationException ex) {
                        throw new IllegalStateException("Cannot create entrypoint " + name, ex);
                    }
                    if (entry instanceof ModInitializer m) m.onInitialize();
                    else if (entry instanceof ClientModInitializer c) c.onInitializeClient();
                }
            }
        }
    }

    /** Starts a server from the arguments and runs the console lines from in until stop or end of input. */
    public static Server run(String[] args, BufferedReader in) throws IOException {
        Path folder = Path.of(args.length > 0 ? args[0] : "run/world");
        long seed = args.length > 1 ? Long.parseLong(args[1]) : 0L;
        boolean client = Arrays.asList(args).contains("--client");
        Files.createDirectories(folder);
        if (client) net.fabricmc.loader.impl.StandInLoader.INSTANCE.setEnvironmentType(EnvType.CLIENT);
        runEntrypoints(client);
        Server server = new Server(folder, seed);
        server.start();
        if (!server.isRunning()) {
            // Something asked the server to stop while it started (the mod's autotrace does): it stops, as the host does.
            System.out.println("Server asked to stop while starting; stopping");
            server.stop();
            return server;
        }
        server.join("Player");
        HostClient clientSide = client ? new HostClient(server) : null;
        System.out.println("Server started in " + folder + " (seed " + seed + "); chunks loaded: "
                + server.method_30002().method_14178().method_14151() + "; type /<command>, tp <x> <z> or stop");
        String line;
        while (server.isRunning() && (line = in.readLine()) != null) {
            server.tick();
            if (clientSide != null) clientSide.tick();
            if (clientSide != null && clientSide.run(line)) continue;
            if (!server.run(line)) break;
        }
        if (clientSide != null) clientSide.stop();
        server.stop();
        return server;
    }

    public static void main(String[] args) throws IOException {
        run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }
}
