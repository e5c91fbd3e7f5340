// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.util.*;

/**
 * A world's noise state: its router and climate sampler, with every noise seeded from the world seed. The terrain
 * is a y gradient (1 at y 0 to -1 at y 128) plus the {@link #TERRAIN_NOISE}, so its surface lies around sea level 63.
 */
public class class_7138 {
    /** Noise the terrain adds to the gradient. */
    public static final String TERRAIN_NOISE = "minecraft:continentalness";
    /** Noise the temperature and humidity are read from. */
    public static final String CLIMATE_NOISE = "minecraft:temperature";
    /** The noises the stand-in terrain reads, by id: what the noise-parameter registry holds. */
    public static final Map<String, class_5216.class_5487> NOISES = Map.of(
            TERRAIN_NOISE, new class_5216.class_5487(-7, new DoubleArrayList(new double[] {1.0, 1.0, 1.0})),
            CLIMATE_NOISE, new class_5216.class_5487(-9, new DoubleArrayList(new double[] {1.0, 1.0})));

    /** A noise-parameter registry holding {@link #NOISES}, for a level's registries. */
    public static class_2378<class_5216.class_5487> noiseRegistry() {
        class_2370<class_5216.class_5487> registry = new class_2370<>(class_7924.field_41244);
        NOISES.forEach((id, params) -> class_2378.method_10230(registry, class_2960.method_12829(id), params));
        return registry;
    }

    private final class_6953 router;
    private final class_6544.class_6552 climate;

    /** The noise state of a world with this seed. */
    public static class_7138 forSeed(long seed) {
        return new class_7138(seed);
    }

    private class_7138(long seed) {
        // Each noise is drawn from the stream the world's splitter names after the noise's id.
        class_6574 random = new class_6677(seed).method_38421();
        class_6910.class_7270 terrain = noise(random, TERRAIN_NOISE);
        class_6910.class_7270 climateNoise = noise(random, CLIMATE_NOISE);
        class_6910 finalDensity = new class_6916.Ap2("add",
                new class_6916.YClampedGradient(0, 128, 1.0, -1.0),
                new class_6916.Noise(terrain, 1.0, 0.0));
        router = new class_6953(finalDensity);
        class_6910 zero = new class_6916.Constant(0.0);
        climate = new class_6544.class_6552(new class_6916.Noise(climateNoise, 1.0, 0.0),
                new class_6916.Noise(climateNoise, 0.5, 0.0), new class_6916.Noise(terrain, 1.0, 0.0), zero, zero, zero);
    }

    protected class_7138() {
        router = null;
        climate = null;
    }

    private static class_6910.class_7270 noise(class_6574 random, String id) {
        class_2960 location = class_2960.method_12829(id);
        class_5321<class_5216.class_5487> key = class_5321.method_29179(class_7924.field_41244, location);
        class_5216.class_5487 params = NOISES.get(id);
        class_6880<class_5216.class_5487> holder = new class_6880.class_6883<>(key, params);
        return new class_6910.class_7270(holder, class_5216.create(random.method_39000(location), params));
    }

    public class_6544.class_6552 method_42371() {
        return climate;
    }
    public class_6953 method_42370() {
        return router;
    }
}
