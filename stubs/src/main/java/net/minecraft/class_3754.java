// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/**
 * Noise chunk generator: stone where the world's final density is above zero, water in the air below sea
 * level 63; the top three blocks of land are grass over dirt, the floor under water gravel. Biomes come from
 * the biome source at the climate of each cell.
 */
public class class_3754 extends class_2794 {
    private static final int SEA = 63;
    private static final int TOP = 256;

    public class_3754(class_1966 biomeSource) {
        super(biomeSource);
    }
    /** The noise state of a world with this seed. */
    static class_7138 noiseFor(long seed) {
        return class_7138.forSeed(seed);
    }
    private static double density(class_7138 noise, int x, int y, int z) {
        return noise.method_42370().finalDensity().method_40464(new class_6910.class_6914(x, y, z));
    }
    /** Top solid y of the column, or the bottom - 1 when it has none. */
    private int solidTop(class_7138 noise, int x, int z) {
        for (int y = TOP - 1; y >= class_2791.BOTTOM; y--) if (density(noise, x, y, z) > 0) return y;
        return class_2791.BOTTOM - 1;
    }
    @Override
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig) {
        int solid = solidTop(noiseConfig, x, z);
        boolean countsWater = type == class_2902.class_2903.field_13194 || type == class_2902.class_2903.field_13197
                || type == class_2902.class_2903.field_13202;
        return countsWater && solid < SEA - 1 ? SEA : solid + 1;
    }
    @Override
    class_2818 generateTerrain(class_3218 level, class_1923 pos, class_7138 noise) {
        class_2818 chunk = new class_2818(level, pos, null);
        class_1966 source = method_12098();
        class_2826[] sections = chunk.method_12006();
        for (int s = 0; s < sections.length; s++) {
            class_2841<class_6880<class_1959>> biomes = (class_2841<class_6880<class_1959>>) sections[s].method_38294();
            int qy0 = (class_2791.BOTTOM >> 2) + s * 4;
            for (int y = 0; y < 4; y++)
                for (int z = 0; z < 4; z++)
                    for (int x = 0; x < 4; x++) {
                        int qx = (pos.method_8326() >> 2) + x, qz = (pos.method_8328() >> 2) + z;
                        class_6544.class_6553 point = noise.method_42371().method_40444(qx, qy0 + y, qz);
                        biomes.method_12328(x, y, z, source.pick(point));
                    }
        }
        class_2680 stone = class_2246.field_10340.method_9564(), water = class_2246.field_10382.method_9564();
        class_2338.class_2339 p = new class_2338.class_2339();
        for (int z = 0; z < 16; z++) {
            for (int x = 0; x < 16; x++) {
                int bx = pos.method_8326() + x, bz = pos.method_8328() + z;
                int depth = -1;
                for (int y = TOP - 1; y >= class_2791.BOTTOM; y--) {
                    p.method_10103(bx, y, bz);
                    if (density(noise, bx, y, bz) > 0) {
                        depth++;
                        class_2680 state = stone;
                        if (depth == 0) state = y >= SEA - 1 ? class_2246.field_10219.method_9564() : class_2246.field_10255.method_9564();
                        else if (depth < 4 && y >= SEA - 1) state = class_2246.field_10566.method_9564();
                        chunk.set(p, state);
                    } else {
                        depth = -1;
                        if (y < SEA) chunk.set(p, water);
                    }
                }
            }
        }
        return chunk;
    }
    protected class_3754() {
    }
}
