// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** A chunk column: 24 sections from y -64 to 319, and its heightmaps. */
public abstract class class_2791 implements class_1922 {
    static final int BOTTOM = -64;
    static final int HEIGHT = 384;
    private final class_1923 pos;
    private final class_2826[] sections = new class_2826[HEIGHT / 16];
    private final Map<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);

    class_2791(class_1923 pos, class_6880<class_1959> biome) {
        this.pos = pos;
        for (int i = 0; i < sections.length; i++) sections[i] = new class_2826(biome);
        for (class_2902.class_2903 type : class_2902.class_2903.values()) heightmaps.put(type, new class_2902(this, type));
    }
    public class_1923 method_12004() {
        return pos;
    }
    public class_2826[] method_12006() {
        return sections;
    }
    public int method_31602(int y) {
        return (y >> 4) - (BOTTOM >> 4);
    }
    public class_2826 method_38259(int index) {
        return sections[index];
    }
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        return heightmaps.get(type).get(x, z);
    }
    @Override
    public int method_31607() {
        return BOTTOM;
    }
    @Override
    public int method_31600() {
        return BOTTOM + HEIGHT - 1;
    }
    @Override
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        if (y < BOTTOM || y >= BOTTOM + HEIGHT) return class_2246.field_10124.method_9564();
        return sections[method_31602(y)].get(pos.method_10263() & 15, y & 15, pos.method_10260() & 15);
    }
    @Override
    public class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }
    /** Sets the state at pos (in this chunk) and returns the one it replaced; null when out of height. */
    class_2680 set(class_2338 pos, class_2680 state) {
        int y = pos.method_10264();
        if (y < BOTTOM || y >= BOTTOM + HEIGHT) return null;
        int x = pos.method_10263() & 15, z = pos.method_10260() & 15;
        class_2680 old = sections[method_31602(y)].set(x, y & 15, z, state);
        if (old != state) for (class_2902 map : heightmaps.values()) map.update(x, y, z, state);
        return old;
    }
    /** Biome at quart coordinates, clamped to the chunk's height. */
    class_6880<class_1959> biome(int qx, int qy, int qz) {
        int index = class_3532.method_15340((qy >> 2) - (BOTTOM >> 4), 0, sections.length - 1);
        return sections[index].method_38294().get(qx & 3, qy & 3, qz & 3);
    }
    protected class_2791() {
        this.pos = null;
    }
}
