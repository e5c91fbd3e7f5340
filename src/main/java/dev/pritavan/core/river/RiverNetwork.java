/*
 * Bundles one plate's river segments, their spatial index, lakes, sinks and optional relief, and
 * answers point queries over them. River queries pass straight to the index; lake queries walk the
 * lakes list with Lake's coverage tests, preferring the lowest level where several qualify.
 * approxBytes sums rough per-part sizes for memory reporting.
 */
package dev.pritavan.core.river;

import dev.pritavan.core.Relief;
import dev.pritavan.core.api.Sink;
import dev.pritavan.core.diag.MemBytes;
import dev.pritavan.core.plate.PlateKey;

import java.util.List;

public final class RiverNetwork {
    /**
     * Sentinel that lakeLevelAt returns when no lake covers the block; callers compare against it
     * instead of null.
     */
    public static final int NO_LAKE = Integer.MIN_VALUE;
    private final PlateKey key;
    private final List<RiverSegment> segments;
    private final NearestRiverIndex index;
    private final List<Lake> lakes;
    private final List<Sink> sinks;
    private final Relief relief;

    public RiverNetwork(PlateKey key, List<RiverSegment> segments, NearestRiverIndex index, List<Lake> lakes) {
        // Shorter constructors default sinks to an empty immutable list and relief to null;
        // approxBytes skips a null relief.
        this(key, segments, index, lakes, List.of(), null);
    }

    public RiverNetwork(PlateKey key, List<RiverSegment> segments, NearestRiverIndex index, List<Lake> lakes, List<Sink> sinks) {
        this(key, segments, index, lakes, sinks, null);
    }

    public RiverNetwork(PlateKey key, List<RiverSegment> segments, NearestRiverIndex index, List<Lake> lakes, List<Sink> sinks, Relief relief) {
        this.key = key;
        this.segments = segments;
        this.index = index;
        this.lakes = lakes;
        this.sinks = sinks;
        this.relief = relief;
    }

    public NearestRiverIndex index() {
        return this.index;
    }

    public long approxBytes() {
        int n = this.segments.size();
        // Fixed estimates: a 24-byte header, 80 bytes per segment plus an int array of n, 28 bytes
        // and the mask array per lake, and 48 bytes per sink.
        long bytes = MemBytes.object(24) + n * MemBytes.object(80) + MemBytes.array(n, 4);
        if (this.index != null) bytes += this.index.approxBytes();
        if (this.relief != null) bytes += this.relief.approxBytes();
        for (Lake l : this.lakes) {
            bytes += MemBytes.object(28) + MemBytes.array(l.mask().length, 8);
        }
        return bytes + this.sinks.size() * MemBytes.object(48);
    }

    public Relief relief() {
        return this.relief;
    }

    public List<Sink> sinks() {
        return this.sinks;
    }

    public PlateKey key() {
        return this.key;
    }

    public List<RiverSegment> segments() {
        return this.segments;
    }

    public int segmentCount() {
        return this.segments.size();
    }

    public List<Lake> lakes() {
        return this.lakes;
    }

    public RiverSample sample(double x, double z, double maxDist) {
        return this.index.nearest(x, z, maxDist);
    }

    public RiverSample sampleTiered(double x, double z, double maxDist) {
        return this.index.nearestTiered(x, z, maxDist);
    }

    public RiverSample sampleCoveringForeign(double x, double z, double maxDist, int ownFlowAccum) {
        return this.index.nearestCoveringForeign(x, z, maxDist, ownFlowAccum);
    }

    public boolean corridorTouchesBox(double minX, double minZ, double maxX, double maxZ) {
        return this.index.anyCorridorTouchesBox(minX, minZ, maxX, maxZ);
    }

    public boolean inAnyChannel(double x, double z, double margin) {
        return this.index.inAnyChannel(x, z, margin);
    }

    public double lowerNeighborGrade(double x, double z, double halfWidth, int ownFlowAccum, double radius, double guard) {
        return this.index.lowerNeighborGrade(x, z, halfWidth, ownFlowAccum, radius, guard);
    }

    public Lake lakeAt(int x, int z) {
        // Returns the first lake in list order whose nearest cell is wet, so overlapping lakes
        // resolve by list order, not by level.
        for (Lake lake : this.lakes) {
            if (lake.covers(x, z)) {
                return lake;
            }
        }

        return null;
    }

    public int lakeLevelAt(int x, int z) {
        Lake l = this.lakeAt(x, z);
        return l == null ? NO_LAKE : l.level();
    }

    public Lake lakeNear(int x, int z, int margin) {
        Lake best = null;

        for (Lake lake : this.lakes) {
            // Among lakes with a wet cell within margin cells, keeps the lowest level; on equal
            // levels the earlier lake stays because the comparison is strict.
            if (lake.coversWithin(x, z, margin) && (best == null || lake.level() < best.level())) {
                best = lake;
            }
        }

        return best;
    }

    public Lake lakeWettingAt(int x, int z, int margin) {
        Lake best = null;

        for (Lake lake : this.lakes) {
            // Only undug lakes (digDepth 0) count. The conditions run cheapest first, so the level
            // comparison and square scan short-circuit before the noise-warped coverageSmooth,
            // whose value must exceed 0.5, meaning the block lies more inside the soft edge than
            // outside it.
            if (lake.digDepth() == 0 && (best == null || lake.level() < best.level()) && lake.coversWithin(x, z, margin) && lake.coverageSmooth(x, z) > 0.5) {
                best = lake;
            }
        }

        return best;
    }
}
