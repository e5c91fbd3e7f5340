package dev.pritavan.core.math;

/** Deterministic hashing for cache keys and positional noise. */
public final class Hashing {
    private Hashing() {}

    /** 64-bit avalanche mixer: every input bit affects every output bit. */
    public static long mix(long z) {
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        return z ^ (z >>> 31);
    }

    /** A deterministic value in [0, 1] for a lattice point, a seed and a salt. */
    public static double unit(long seed, int x, int z, int salt) {
        long h = mix(seed ^ mix(((long) x << 32) ^ (z & 0xFFFFFFFFL)) ^ mix(salt * 0x9E3779B97F4A7C15L));
        return (h >>> 11) * 0x1.0p-53;
    }
}
