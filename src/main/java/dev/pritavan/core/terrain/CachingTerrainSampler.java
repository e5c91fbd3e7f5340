package dev.pritavan.core.terrain;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Caches terrain heights of one level by block column. The heights come from a {@link HeightSource}
 * (the level's pre-carve ground); a value at or below -999 marks open ocean. The cache is a fixed
 * direct-mapped table, so a newer column may push an older one out; it is safe for many threads.
 */
public final class CachingTerrainSampler {
    /** Ground height of a block column before any carving; at or below -999 for open ocean. */
    @FunctionalInterface
    public interface HeightSource {
        double height(int x, int z);
    }

    private static final int SLOTS = 1 << 18;
    private static final int STRIPES = 64;
    private static final Set<CachingTerrainSampler> ALL = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<>()));

    private final HeightSource source;
    private final long[] keys = new long[SLOTS];
    private final double[] values = new double[SLOTS];
    private final boolean[] filled = new boolean[SLOTS];
    private final Object[] locks = new Object[STRIPES];
    private final AtomicLong entries = new AtomicLong();

    public CachingTerrainSampler(HeightSource source) {
        this.source = source;
        for (int i = 0; i < STRIPES; i++) this.locks[i] = new Object();
        ALL.add(this);
    }

    /** The height of column (x, z), from the cache or else from the source. */
    public double height(int x, int z) {
        long key = ((long) x << 32) ^ (z & 0xFFFFFFFFL);
        long h = key * 0x9E3779B97F4A7C15L;
        int slot = (int) (h >>> 46) & (SLOTS - 1);
        Object lock = this.locks[slot & (STRIPES - 1)];
        synchronized (lock) {
            if (this.filled[slot] && this.keys[slot] == key) return this.values[slot];
        }
        double v = this.source.height(x, z);
        synchronized (lock) {
            if (!this.filled[slot]) {
                this.filled[slot] = true;
                this.entries.incrementAndGet();
            }
            this.keys[slot] = key;
            this.values[slot] = v;
        }
        return v;
    }

    /** {samplers, cached entries, bytes} over every live sampler. */
    public static long[] memoryStats() {
        long samplers = 0;
        long entries = 0;
        synchronized (ALL) {
            for (CachingTerrainSampler s : ALL) {
                samplers++;
                entries += s.entries.get();
            }
        }
        // Each sampler holds its key, value and flag tables in full.
        return new long[]{samplers, entries, samplers * (16L + SLOTS * 17L)};
    }
}
