// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Chunk generator: terrain and biomes of a chunk, column heights, and the features of each step. */
public abstract class class_2794 {
    private final class_1966 biomeSource;

    class_2794(class_1966 biomeSource) {
        this.biomeSource = biomeSource;
    }
    public class_1966 method_12098() {
        return biomeSource;
    }
    public int method_16398() {
        return 63;
    }
    /** Height of the column for the heightmap kind: one above its top counted block. */
    public abstract int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig);

    /** A new chunk with its biomes and terrain; a generator without terrain of its own gives an empty chunk. */
    class_2818 generateTerrain(class_3218 level, class_1923 pos, class_7138 noise) {
        return new class_2818(level, pos, null);
    }

    /**
     * Runs the chunk's features, step by step in generation-step order: in each step the placed features of
     * the biomes found in the chunk, each once, at the chunk's bottom corner.
     */
    void placeFeatures(class_3218 level, class_2818 chunk) {
        Set<class_1959> biomes = new LinkedHashSet<>();
        for (class_2826 section : chunk.method_12006())
            for (int y = 0; y < 4; y++)
                for (int z = 0; z < 4; z++)
                    for (int x = 0; x < 4; x++) biomes.add(section.method_38294().get(x, y, z).comp_349());
        class_1923 pos = chunk.method_12004();
        class_2338 origin = new class_2338(pos.method_8326(), level.method_31607(), pos.method_8328());
        long base = level.method_8412() ^ class_2802.key(pos.field_9181, pos.field_9180) * 0x9E3779B97F4A7C15L;
        for (class_2893.class_2895 step : class_2893.class_2895.values()) {
            Set<class_6796> done = new HashSet<>();
            int index = 0;
            for (class_1959 biome : biomes) {
                List<class_6885<class_6796>> steps = biome.method_30970().method_30983();
                if (step.ordinal() >= steps.size()) continue;
                for (class_6880<class_6796> placed : steps.get(step.ordinal())) {
                    if (!done.add(placed.comp_349())) continue;
                    class_5819 random = new class_6677(base + step.ordinal() * 10007L + index++);
                    placed.comp_349().place(level, this, random, origin);
                }
            }
        }
    }
    protected class_2794() {
        this(null);
    }
}
