package dev.pritavan.core.terrain;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Caches terrain heights of one level by block column. The heights come from a {@link HeightSource}
 * (the level's pre-carve ground); a value at or below -999 marks open ocean. With a sample spacing above 1 the
 * source is asked only on that lattice and the columns between are interpolated. The cache is a fixed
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
    /** Lattice the source is sampled on, blocks; 1 or less samples every column. */
    private final int spacing;
    private final long[] keys = new long[SLOTS];
    private final double[] values = new double[SLOTS];
    private final boolean[] filled = new boolean[SLOTS];
    private final Object[] locks = new Object[STRIPES];
    private final AtomicLong entries = new AtomicLong();

    /**
     * @param source  the heights to cache
     * @param spacing distance between the columns the source is asked for, blocks (the terrainSampleSpacing
     *                setting); 0 or 1 asks it for every column
     */
    public CachingTerrainSampler(HeightSource source, int spacing) {
        this.source = source;
        this.spacing = spacing;
        for (int i = 0; i < STRIPES; i++) this.locks[i] = new Object();
        ALL.add(this);
    }

    /**
     * The height of column (x, z): off the sample lattice, blended bilinearly from the lattice columns around it, or
     * asked of the column itself when one of those is ocean; on it, from the cache or else from the source.
     */
    public double height(int x, int z) {
        if (this.spacing > 1 && (x % this.spacing != 0 || z % this.spacing != 0)) {
            int x0 = Math.floorDiv(x, this.spacing) * this.spacing;
            int z0 = Math.floorDiv(z, this.spacing) * this.spacing;
            double fx = (double) (x - x0) / this.spacing;
            double fz = (double) (z - z0) / this.spacing;
            // A column on a lattice line needs only the two samples on that line.
            double h00 = sampled(x0, z0);
            double h10 = fx > 0.0 ? sampled(x0 + this.spacing, z0) : h00;
            double h01 = fz > 0.0 ? sampled(x0, z0 + this.spacing) : h00;
            double h11 = fx > 0.0 && fz > 0.0 ? sampled(x0 + this.spacing, z0 + this.spacing) : fx > 0.0 ? h10 : h01;
            if (h00 <= -999.0 || h10 <= -999.0 || h01 <= -999.0 || h11 <= -999.0) return sampled(x, z);
            return (h00 + (h10 - h00) * fx) * (1.0 - fz) + (h01 + (h11 - h01) * fx) * fz;
        }
        return sampled(x, z);
    }

    /** The source's height of column (x, z), cached. */
    private double sampled(int x, int z) {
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
