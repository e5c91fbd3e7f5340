// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.nio.file.*;
import java.util.*;
import net.minecraft.server.*;

/** Server level: players, its chunk cache with the generator, saved data in its folder. */
public class class_3218 extends class_1937 implements class_5281 {
    private final MinecraftServer server;
    private final class_3215 chunks;
    private final class_26 data;
    private final long seed;
    final List<class_3222> players = new ArrayList<>();

    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_2874 dimension, class_5455 registries,
            class_2794 generator, long seed, Path folder) {
        super(key, dimension, registries);
        this.server = server;
        this.seed = seed;
        this.chunks = new class_3215(this, generator, class_3754.noiseFor(seed), folder);
        this.data = new class_26(folder.resolve("data"));
    }
    public List<class_3222> method_18456() {
        return Collections.unmodifiableList(players);
    }
    public class_26 method_17983() {
        return data;
    }
    public class_3215 method_14178() {
        return chunks;
    }
    @Override
    public class_3215 method_8398() {
        return chunks;
    }
    public class_2818 method_8497(int cx, int cz) {
        return chunks.method_12126(cx, cz, true);
    }
    @Override
    class_2791 chunkForBlock(int cx, int cz) {
        class_2818 full = chunks.method_12126(cx, cz, false);
        return full != null ? full : chunks.terrainChunk(cx, cz);
    }
    @Override
    public MinecraftServer method_8503() {
        return server;
    }
    @Override
    public class_3218 method_8410() {
        return this;
    }
    @Override
    public long method_8412() {
        return seed;
    }
    /** One tick: the game time advances. */
    public void tick() {
        gameTime++;
    }
    protected class_3218() {
        this.server = null;
        this.chunks = null;
        this.data = null;
        this.seed = 0;
    }
}
