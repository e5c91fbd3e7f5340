// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.function.*;

/** Per-column height of the highest block of a kind, plus one. */
public class class_2902 {
    private final class_2791 chunk;
    private final class_2903 type;
    private final int[] heights = new int[256];

    class_2902(class_2791 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(heights, chunk.method_31607());
    }
    int get(int x, int z) {
        return heights[(z & 15) * 16 + (x & 15)];
    }
    /** Updates the column after a block at local x, y, z changed to state. */
    void update(int x, int y, int z, class_2680 state) {
        int i = (z & 15) * 16 + (x & 15);
        if (y + 1 > heights[i] && type.counts.test(state)) {
            heights[i] = y + 1;
        } else if (y + 1 == heights[i] && !type.counts.test(state)) {
            int top = y - 1;
            class_2338.class_2339 p = new class_2338.class_2339();
            while (top >= chunk.method_31607() && !type.counts.test(chunk.method_8320(p.method_10103(x, top, z)))) top--;
            heights[i] = top + 1;
        }
    }
    protected class_2902() {
        this.chunk = null;
        this.type = null;
    }
    /** Heightmap kinds: what a block must be to count. */
    public enum class_2903 {
        field_13194(s -> !s.method_26215()),
        field_13195(class_2902::blocksMotion),
        field_13197(s -> !s.method_26215()),
        field_13200(class_2902::blocksMotion),
        field_13202(s -> blocksMotion(s) || !s.method_26227().method_15769());

        final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) {
            this.counts = counts;
        }
    }
    private static boolean blocksMotion(class_2680 state) {
        return state.method_26234(null, null);
    }
}
