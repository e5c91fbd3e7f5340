// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import net.minecraft.server.*;

/** A level: its key, chunks (through its chunk manager), registries and game time. */
public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = dimension("overworld");
    public static final class_5321<class_1937> field_25180 = dimension("the_nether");
    private final class_5321<class_1937> key;
    private final class_2874 dimension;
    private final class_5455 registries;
    private final class_5819 random = class_5819.method_43047();
    long gameTime;

    class_1937(class_5321<class_1937> key, class_2874 dimension, class_5455 registries) {
        this.key = key;
        this.dimension = dimension;
        this.registries = registries;
    }
    private static class_5321<class_1937> dimension(String name) {
        return class_5321.method_29179(class_5321.method_29180(class_2960.method_60655("minecraft", "dimension")), class_2960.method_60655("minecraft", name));
    }
    public class_5321<class_1937> method_27983() {
        return key;
    }
    public long method_75260() {
        return gameTime;
    }
    /** The chunk at cx, cz for reading or writing its blocks; null where a level has none. */
    abstract class_2791 chunkForBlock(int cx, int cz);

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2791 chunk = chunkForBlock(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return chunk == null ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }
    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        // Flags are ignored here and the state is only put into the chunk, whereas the game uses
        // them to update neighbours and clients.
        class_2791 chunk = chunkForBlock(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return chunk != null && chunk.set(pos, state) != null;
    }
    @Override
    public int method_31607() {
        // Bottom and top here are fixed chunk constants for every level, whereas the game reads
        // them from the dimension type.
        return class_2791.BOTTOM;
    }
    @Override
    public int method_31600() {
        return class_2791.BOTTOM + class_2791.HEIGHT - 1;
    }
    @Override
    public class_6880<class_1959> method_22387(int qx, int qy, int qz) {
        class_2791 chunk = chunkForBlock(qx >> 2, qz >> 2);
        return chunk == null ? null : chunk.biome(qx, qy, qz);
    }
    @Override
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2791 chunk = chunkForBlock(x >> 4, z >> 4);
        return chunk == null ? method_31607() : chunk.method_12005(type, x, z);
    }
    @Override
    public boolean method_8393(int cx, int cz) {
        return method_8398().method_12123(cx, cz);
    }
    @Override
    public class_5455 method_30349() {
        return registries;
    }
    @Override
    public int method_8615() {
        // Always 63 here, even for the nether, whereas the game takes sea level from the chunk
        // generator.
        return 63;
    }
    @Override
    public class_2791 method_8392(int cx, int cz) {
        return method_8398().method_12126(cx, cz, true);
    }
    @Override
    public class_2874 method_8597() {
        return dimension;
    }
    @Override
    public class_5819 method_8409() {
        return random;
    }
    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + key + "]";
    }
    protected class_1937() {
        this(null, null, null);
    }
}
