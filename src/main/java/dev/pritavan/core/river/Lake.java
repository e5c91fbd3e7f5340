/*
 * Holds one lake as a water level, a dig depth and a row-major bitmask of wet cells on a grid of
 * spacing-sized cells anchored at cellMinX/cellMinZ. covers checks a block's nearest cell,
 * coversWithin checks a square of cells around it, and coverageSmooth blends the four cells around
 * a noise-shifted position into a soft 0 to 1 value. Each lookup reads cell (cx, cz) as bit
 * cz*cellsWide+cx of mask.
 */
package dev.pritavan.core.river;

import dev.pritavan.core.math.Hashing;

public final class Lake {
    private final int level;
    private final int digDepth;
    private final int spacing;
    private final int cellMinX;
    private final int cellMinZ;
    private final int cellsWide;
    private final int cellsHigh;
    /**
     * Bit i sits in word i>>>6 at position i&63, so the array needs at least
     * ceil(cellsWide*cellsHigh/64) longs; the constructor keeps the caller's array and mask()
     * returns that same array.
     */
    private final long[] mask;

    private static final double WARP_AMPLITUDE = 4.0;
    private static final int CELL_SIZE = 16;

    public Lake(int level, int digDepth, int spacing, int cellMinX, int cellMinZ, int cellsWide, int cellsHigh, long[] mask) {
        this.level = level;
        this.digDepth = digDepth;
        this.spacing = spacing;
        this.cellMinX = cellMinX;
        this.cellMinZ = cellMinZ;
        this.cellsWide = cellsWide;
        this.cellsHigh = cellsHigh;
        this.mask = mask;
    }

    public int level() {
        return level;
    }

    public int digDepth() {
        return digDepth;
    }

    public boolean covers(int x, int z) {
        // Adding half the spacing before dividing picks the nearest cell centre: with spacing 8
        // and cellMinX 0, x=3 maps to cell 0 and x=4 to cell 1; positions off the grid are dry.
        int cx = Math.floorDiv(x - this.cellMinX + (this.spacing >> 1), this.spacing);
        int cz = Math.floorDiv(z - this.cellMinZ + (this.spacing >> 1), this.spacing);
        if (cx >= 0 && cx < this.cellsWide && cz >= 0 && cz < this.cellsHigh) {
            int i = cz * this.cellsWide + cx;
            return (this.mask[i >>> 6] & 1L << (i & 63)) != 0L;
        } else {
            return false;
        }
    }

    public boolean coversWithin(int x, int z, int r) {
        int cx = Math.floorDiv(x - this.cellMinX + (this.spacing >> 1), this.spacing);
        int cz = Math.floorDiv(z - this.cellMinZ + (this.spacing >> 1), this.spacing);

        // Scans cells up to r away on each axis, clamped to the grid; a centre more than r cells
        // outside, or a negative r, leaves the range empty and returns false.
        for (int dz = Math.max(0, cz - r); dz <= Math.min(this.cellsHigh - 1, cz + r); dz++) {
            for (int dx = Math.max(0, cx - r); dx <= Math.min(this.cellsWide - 1, cx + r); dx++) {
                int i = dz * this.cellsWide + dx;
                if ((this.mask[i >>> 6] & 1L << (i & 63)) != 0L) {
                    return true;
                }
            }
        }

        return false;
    }

    // Bilinear coverage of the mask at a noise-warped position, giving soft lake edges.
    public double coverageSmooth(int x, int z) {
        // The seed depends only on the grid origin, so the warp repeats across calls; salts 3 and
        // 4 give separate x and z shifts of (n-0.5)*8 blocks, e.g. n=0.75 moves +2.
        long seed = this.cellMinX * 341873128712L ^ this.cellMinZ * 132897987541L;
        double wx = x + (valueNoise(seed, x, z, 3) - 0.5) * 2.0 * WARP_AMPLITUDE;
        double wz = z + (valueNoise(seed, x, z, 4) - 0.5) * 2.0 * WARP_AMPLITUDE;
        // Without covers' half-spacing shift, integer gx lands on a cell centre: gx=2.25 weights
        // cell 2 by 0.75 and cell 3 by 0.25; off-grid cells count as dry, fading edges.
        double gx = (wx - this.cellMinX) / this.spacing;
        double gz = (wz - this.cellMinZ) / this.spacing;
        int cx = (int)Math.floor(gx);
        int cz = (int)Math.floor(gz);
        double fx = gx - cx;
        double fz = gz - cz;
        return (cellWet(cx, cz) * (1.0 - fx) + cellWet(cx + 1, cz) * fx) * (1.0 - fz)
                + (cellWet(cx, cz + 1) * (1.0 - fx) + cellWet(cx + 1, cz + 1) * fx) * fz;
    }

    private static double valueNoise(long seed, int x, int z, int salt) {
        int cx = Math.floorDiv(x, CELL_SIZE);
        int cz = Math.floorDiv(z, CELL_SIZE);
        double fx = (x - cx * CELL_SIZE) / (double) CELL_SIZE;
        double fz = (z - cz * CELL_SIZE) / (double) CELL_SIZE;
        // Smoothstep 3f²-2f³ on a 16-block lattice, then bilinear mixing of the four hashed
        // corners.
        fx = fx * fx * (3.0 - 2.0 * fx);
        fz = fz * fz * (3.0 - 2.0 * fz);
        double n00 = Hashing.unit(seed, cx, cz, salt);
        double n10 = Hashing.unit(seed, cx + 1, cz, salt);
        double n01 = Hashing.unit(seed, cx, cz + 1, salt);
        double n11 = Hashing.unit(seed, cx + 1, cz + 1, salt);
        return n00 + (n10 - n00) * fx + ((n01 + (n11 - n01) * fx) - (n00 + (n10 - n00) * fx)) * fz;
    }

    private double cellWet(int cx, int cz) {
        if (cx >= 0 && cx < this.cellsWide && cz >= 0 && cz < this.cellsHigh) {
            int i = cz * this.cellsWide + cx;
            return (this.mask[i >>> 6] & 1L << (i & 63)) != 0L ? 1.0 : 0.0;
        } else {
            return 0.0;
        }
    }

    public int spacing() {
        return this.spacing;
    }

    public int cellMinX() {
        return this.cellMinX;
    }

    public int cellMinZ() {
        return this.cellMinZ;
    }

    public int cellsWide() {
        return this.cellsWide;
    }

    public int cellsHigh() {
        return this.cellsHigh;
    }

    public long[] mask() {
        return this.mask;
    }
}
