package dev.pritavan.core;

import dev.pritavan.core.diag.MemBytes;

/**
 * The terrain heights a plate's network was built from: a grid of {@code cellsWide x cellsHigh}
 * samples {@code spacing} blocks apart from (originX, originZ), row-major by z.
 */
public final class Relief {
    private final int originX;
    private final int originZ;
    private final int spacing;
    private final int cellsWide;
    private final int cellsHigh;
    private final float[] heights;

    public Relief(int originX, int originZ, int spacing, int cellsWide, int cellsHigh, float[] heights) {
        this.originX = originX;
        this.originZ = originZ;
        this.spacing = spacing;
        this.cellsWide = cellsWide;
        this.cellsHigh = cellsHigh;
        this.heights = heights;
    }

    /** Bilinear height at a block position, clamped to the grid's edge. */
    public double height(double x, double z) {
        double gx = Math.max(0.0, Math.min(this.cellsWide - 1.0, (x - this.originX) / this.spacing));
        double gz = Math.max(0.0, Math.min(this.cellsHigh - 1.0, (z - this.originZ) / this.spacing));
        int ix = Math.min(this.cellsWide - 2, (int) gx);
        int iz = Math.min(this.cellsHigh - 2, (int) gz);
        if (ix < 0 || iz < 0) return this.heights[0];
        double fx = gx - ix;
        double fz = gz - iz;
        int i = iz * this.cellsWide + ix;
        double a = this.heights[i] + (this.heights[i + 1] - this.heights[i]) * fx;
        double b = this.heights[i + this.cellsWide] + (this.heights[i + this.cellsWide + 1] - this.heights[i + this.cellsWide]) * fx;
        return a + (b - a) * fz;
    }

    /** Heap estimate: the object and its height array. */
    public long approxBytes() {
        return MemBytes.object(24) + MemBytes.array(this.heights.length, 4);
    }
}
