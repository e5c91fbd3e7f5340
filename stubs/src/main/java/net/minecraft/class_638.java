// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import net.minecraft.server.*;

/** Client level: shows the chunks the server has sent it. */
public class class_638 extends class_1937 {
    private final class_2802 chunks = new class_2802() {
    };

    public class_638(class_5321<class_1937> key, class_2874 dimension, class_5455 registries) {
        super(key, dimension, registries);
    }
    public class_2802 method_2935() {
        return chunks;
    }
    @Override
    public class_2802 method_8398() {
        return chunks;
    }
    /** Shows a chunk the server sent. */
    public void loadChunk(class_2818 chunk) {
        chunks.loaded.put(class_2802.key(chunk.method_12004().field_9181, chunk.method_12004().field_9180), chunk);
    }
    /** Drops a chunk; returns it, or null when it was not shown. */
    public class_2818 unloadChunk(int cx, int cz) {
        return chunks.loaded.remove(class_2802.key(cx, cz));
    }
    @Override
    class_2791 chunkForBlock(int cx, int cz) {
        return chunks.method_12126(cx, cz, false);
    }
    @Override
    public class_2791 method_8392(int cx, int cz) {
        return chunks.method_12126(cx, cz, false);
    }
    /** The client has no server of its own. */
    @Override
    public MinecraftServer method_8503() {
        return null;
    }
    /** Chunk colours are not cached by the stand-in, so there is nothing to reset. */
    public void method_23782(class_1923 pos) {
    }
    /** Particles go to the client's particle manager, which makes them through their factories. */
    @Override
    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        class_310.method_1551().field_1713.method_3056(particle, x, y, z, vx, vy, vz);
    }
    /** One client tick: the game time advances. */
    public void tick() {
        gameTime++;
    }
    protected class_638() {
        this(null, null, null);
    }
}
