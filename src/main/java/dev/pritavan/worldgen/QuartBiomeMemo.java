package dev.pritavan.worldgen;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_1959;
import net.minecraft.class_5281;
import net.minecraft.class_6880;

/** Memo of biome lookups keyed by quart (4x4x4 cell) position. */
public final class QuartBiomeMemo {
    /**
     * No eviction, so the map grows with every distinct quart looked up.
     */
    private final Map<Long, class_6880<class_1959>> biomesByQuart = new HashMap<>();

    public class_6880<class_1959> get(class_5281 world, int x, int y, int z) {
        // The arithmetic shift floors negative coordinates, so x = -1 gives quart -1, not 0.
        int quartX = x >> 2;
        int quartY = y >> 2;
        int quartZ = z >> 2;
        // Y in the top bits, then 24-bit X and Z lanes.
        long key = ((long) quartY << 48)
                ^ ((long) quartX & 0xFFFFFFL) << 24
                ^ ((long) quartZ & 0xFFFFFFL);
        class_6880<class_1959> biome = this.biomesByQuart.get(key);
        if (biome == null) {
            biome = world.method_22387(quartX, quartY, quartZ);
            this.biomesByQuart.put(key, biome);
        }
        return biome;
    }
}
