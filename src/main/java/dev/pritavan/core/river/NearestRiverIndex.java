package dev.pritavan.core.river;

import dev.pritavan.core.diag.MemBytes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the streams of one network near a point. Segments are kept in a grid of 32-block buckets
 * by their bounding boxes; a query visits the buckets its search box touches. The index also holds
 * what each segment's place in its stream implies: the reach feeding it, the distance to the mouth
 * and to the nearest junction, flat runs, heads and ends.
 */
public final class NearestRiverIndex {
    private static final int BUCKET = 32;
    // Below this drop per block a segment counts as flat.
    private static final double FLAT_SLOPE = 1.0 / 64.0;

    private final List<RiverSegment> segments;
    private final double corridorPad;
    private final double maxHalfWidth;
    private final int originX;
    private final int originZ;
    private final int bucketsWide;
    private final int bucketsHigh;
    private final int[] bucketStart;
    private final int[] bucketItems;
    private final double[] slope;
    private final double[] upstreamSlope;
    private final double[] toOutlet;
    private final double[] downJunction;
    private final double[] upJunction;
    private final double[] flatRun;
    private final boolean[] source;
    private final boolean[] terminal;

    /**
     * @param segments    the network's segments, each chain in downstream order
     * @param corridorPad the widest bank band beyond a channel's edge, for corridor queries
     */
    public NearestRiverIndex(List<RiverSegment> segments, double corridorPad) {
        this.segments = segments;
        this.corridorPad = corridorPad;
        int n = segments.size();
        double minX = Double.MAX_VALUE, minZ = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxZ = -Double.MAX_VALUE;
        double widest = 0.0;
        for (RiverSegment s : segments) {
            minX = Math.min(minX, Math.min(s.x1(), s.x2()));
            minZ = Math.min(minZ, Math.min(s.z1(), s.z2()));
            maxX = Math.max(maxX, Math.max(s.x1(), s.x2()));
            maxZ = Math.max(maxZ, Math.max(s.z1(), s.z2()));
            widest = Math.max(widest, Math.max(s.w1(), s.w2()));
        }
        this.maxHalfWidth = widest;
        if (n == 0) {
            this.originX = 0;
            this.originZ = 0;
            this.bucketsWide = 1;
            this.bucketsHigh = 1;
        } else {
            this.originX = (int) Math.floor(minX / BUCKET) * BUCKET;
            this.originZ = (int) Math.floor(minZ / BUCKET) * BUCKET;
            this.bucketsWide = (int) Math.floor((maxX - this.originX) / BUCKET) + 1;
            this.bucketsHigh = (int) Math.floor((maxZ - this.originZ) / BUCKET) + 1;
        }
        int buckets = this.bucketsWide * this.bucketsHigh;
        int[] counts = new int[buckets + 1];
        int[] itemsOut = null;
        for (int pass = 0; pass < 2; pass++) {
            int[] fill = pass == 1 ? counts.clone() : null;
            int[] items = pass == 1 ? new int[counts[buckets]] : null;
            for (int s = 0; s < n; s++) {
                RiverSegment seg = segments.get(s);
                int bx0 = bucketX(Math.min(seg.x1(), seg.x2()));
                int bx1 = bucketX(Math.max(seg.x1(), seg.x2()));
                int bz0 = bucketZ(Math.min(seg.z1(), seg.z2()));
                int bz1 = bucketZ(Math.max(seg.z1(), seg.z2()));
                for (int bz = bz0; bz <= bz1; bz++) {
                    for (int bx = bx0; bx <= bx1; bx++) {
                        int b = bz * this.bucketsWide + bx;
                        if (pass == 0) counts[b + 1]++;
                        else items[fill[b]++] = s;
                    }
                }
            }
            if (pass == 0) {
                for (int b = 0; b < buckets; b++) counts[b + 1] += counts[b];
            } else {
                itemsOut = items;
            }
        }
        this.bucketStart = counts;
        this.bucketItems = itemsOut;

        // Links: the segment starting where one ends, and how many end where one starts.
        Map<Long, Integer> startingAt = new HashMap<>();
        Map<Long, List<Integer>> endingAt = new HashMap<>();
        for (int s = n - 1; s >= 0; s--) {
            RiverSegment seg = segments.get(s);
            startingAt.put(NetworkTracer.pointKey(seg.x1(), seg.z1()), s);
            endingAt.computeIfAbsent(NetworkTracer.pointKey(seg.x2(), seg.z2()), k -> new ArrayList<>(1)).add(s);
        }
        int[] next = new int[n];
        int[] prev = new int[n];
        int[] feeders = new int[n];
        double[] len = new double[n];
        this.slope = new double[n];
        for (int s = 0; s < n; s++) {
            RiverSegment seg = segments.get(s);
            Integer d = startingAt.get(NetworkTracer.pointKey(seg.x2(), seg.z2()));
            next[s] = d == null || d == s ? -1 : d;
            List<Integer> in = endingAt.get(NetworkTracer.pointKey(seg.x1(), seg.z1()));
            feeders[s] = in == null ? 0 : in.size();
            // The largest feeder stands for the reach upstream.
            int best = -1;
            if (in != null) for (int f : in) if (best < 0 || segments.get(f).flowAccum() > segments.get(best).flowAccum()) best = f;
            prev[s] = best;
            len[s] = seg.length();
            this.slope[s] = len[s] < 1.0E-9 ? 0.0 : Math.max(0.0, (seg.y1() - seg.y2()) / len[s]);
        }
        this.upstreamSlope = new double[n];
        this.source = new boolean[n];
        this.terminal = new boolean[n];
        for (int s = 0; s < n; s++) {
            this.upstreamSlope[s] = prev[s] >= 0 ? this.slope[prev[s]] : this.slope[s];
            this.source[s] = feeders[s] == 0;
            this.terminal[s] = next[s] < 0;
        }
        // Distances downstream from each segment's end: to the mouth, and to the next junction (a
        // point where two or more segments end). Each walk stops at resolved segments.
        this.toOutlet = new double[n];
        this.downJunction = new double[n];
        boolean[] done = new boolean[n];
        int[] path = new int[n];
        for (int s = 0; s < n; s++) {
            int k = 0;
            for (int cur = s; cur >= 0 && !done[cur] && k < n; cur = next[cur]) {
                path[k++] = cur;
                done[cur] = true;
            }
            for (int i = k - 1; i >= 0; i--) {
                int p = path[i];
                int q = next[p];
                if (q < 0) {
                    this.toOutlet[p] = segments.get(p).mouth() ? 0.0 : Double.MAX_VALUE;
                    this.downJunction[p] = Double.MAX_VALUE;
                } else {
                    this.toOutlet[p] = this.toOutlet[q] == Double.MAX_VALUE ? Double.MAX_VALUE : this.toOutlet[q] + len[q];
                    this.downJunction[p] = feeders[q] >= 2 ? 0.0
                            : (this.downJunction[q] == Double.MAX_VALUE ? Double.MAX_VALUE : this.downJunction[q] + len[q]);
                }
            }
        }
        // Distances upstream from each segment's start to a junction, walking up single feeders.
        this.upJunction = new double[n];
        java.util.Arrays.fill(done, false);
        for (int s = 0; s < n; s++) {
            int k = 0;
            for (int cur = s; cur >= 0 && !done[cur] && k < n; cur = feeders[cur] == 1 ? prev[cur] : -1) {
                path[k++] = cur;
                done[cur] = true;
            }
            for (int i = k - 1; i >= 0; i--) {
                int p = path[i];
                if (feeders[p] >= 2) {
                    this.upJunction[p] = 0.0;
                } else if (feeders[p] == 0 || prev[p] < 0) {
                    this.upJunction[p] = Double.MAX_VALUE;
                } else {
                    double u = this.upJunction[prev[p]];
                    this.upJunction[p] = u == Double.MAX_VALUE ? Double.MAX_VALUE : u + len[prev[p]];
                }
            }
        }
        // Flat runs: consecutive flat segments of one chain share the run's whole length.
        this.flatRun = new double[n];
        for (int s = 0; s < n; s++) {
            boolean flat = this.slope[s] < FLAT_SLOPE;
            boolean continues = feeders[s] == 1 && prev[s] >= 0 && this.slope[prev[s]] < FLAT_SLOPE;
            if (!flat || continues) continue;
            int k = 0;
            double run = 0.0;
            for (int cur = s; cur >= 0 && k < n && this.slope[cur] < FLAT_SLOPE && (cur == s || feeders[cur] == 1); cur = next[cur]) {
                path[k++] = cur;
                run += len[cur];
            }
            for (int i = 0; i < k; i++) this.flatRun[path[i]] = run;
        }
    }

    private int bucketX(double x) {
        return Math.max(0, Math.min(this.bucketsWide - 1, (int) Math.floor((x - this.originX) / BUCKET)));
    }

    private int bucketZ(double z) {
        return Math.max(0, Math.min(this.bucketsHigh - 1, (int) Math.floor((z - this.originZ) / BUCKET)));
    }

    /** Visits every segment whose bucket the box x±reach, z±reach touches (possibly more than once). */
    private interface Visitor {
        void visit(int s);
    }

    private void forEachNear(double x, double z, double reach, Visitor visitor) {
        if (this.segments.isEmpty()) return;
        if (x + reach < this.originX || z + reach < this.originZ
                || x - reach >= this.originX + (double) this.bucketsWide * BUCKET
                || z - reach >= this.originZ + (double) this.bucketsHigh * BUCKET) return;
        int bx0 = bucketX(x - reach), bx1 = bucketX(x + reach);
        int bz0 = bucketZ(z - reach), bz1 = bucketZ(z + reach);
        for (int bz = bz0; bz <= bz1; bz++) {
            for (int bx = bx0; bx <= bx1; bx++) {
                int b = bz * this.bucketsWide + bx;
                for (int i = this.bucketStart[b]; i < this.bucketStart[b + 1]; i++) visitor.visit(this.bucketItems[i]);
            }
        }
    }

    /** The sample of segment s at its closest point to (x, z). */
    private RiverSample sampleOf(int s, double x, double z) {
        RiverSegment seg = this.segments.get(s);
        double t = seg.clampParam(x, z);
        double d = seg.distanceAt(x, z, t);
        double len = seg.length();
        double dx = len < 1.0E-9 ? 0.0 : (seg.x2() - seg.x1()) / len;
        double dz = len < 1.0E-9 ? 0.0 : (seg.z2() - seg.z1()) / len;
        double ex = x - (seg.x1() + (seg.x2() - seg.x1()) * t);
        double ez = z - (seg.z1() + (seg.z2() - seg.z1()) * t);
        // Right of the flow is positive: the cross product of direction and offset.
        double lateral = dx * ez - dz * ex;
        double out = this.toOutlet[s] == Double.MAX_VALUE ? Double.MAX_VALUE : this.toOutlet[s] + (1.0 - t) * len;
        double down = this.downJunction[s] == Double.MAX_VALUE ? Double.MAX_VALUE : this.downJunction[s] + (1.0 - t) * len;
        double up = this.upJunction[s] == Double.MAX_VALUE ? Double.MAX_VALUE : this.upJunction[s] + t * len;
        return new RiverSample(s, t, d, lateral, seg.widthAt(t), seg.gradeAt(t), seg.flowAccum(), dx, dz,
                this.slope[s], this.upstreamSlope[s], out, Math.min(down, up), this.flatRun[s],
                this.terminal[s], this.source[s]);
    }

    /**
     * The stream whose channel edge is closest to (x, z) among those whose centreline is within
     * maxDist; on equal edge distance the larger stream. Null when there is none.
     */
    public RiverSample nearest(double x, double z, double maxDist) {
        int[] best = {-1};
        double[] score = {Double.MAX_VALUE};
        forEachNear(x, z, maxDist, s -> {
            RiverSegment seg = this.segments.get(s);
            double t = seg.clampParam(x, z);
            double d = seg.distanceAt(x, z, t);
            if (d > maxDist) return;
            double edge = d - seg.widthAt(t);
            if (edge < score[0] - 1.0E-9 || (Math.abs(edge - score[0]) <= 1.0E-9 && best[0] >= 0
                    && seg.flowAccum() > this.segments.get(best[0]).flowAccum())) {
                score[0] = edge;
                best[0] = s;
            }
        });
        return best[0] < 0 ? null : sampleOf(best[0], x, z);
    }

    /**
     * Where channels overlap, the largest stream whose channel covers (x, z); elsewhere the same
     * as {@link #nearest}.
     */
    public RiverSample nearestTiered(double x, double z, double maxDist) {
        int[] best = {-1};
        forEachNear(x, z, this.maxHalfWidth, s -> {
            RiverSegment seg = this.segments.get(s);
            double t = seg.clampParam(x, z);
            if (seg.distanceAt(x, z, t) > seg.widthAt(t)) return;
            if (best[0] < 0 || seg.flowAccum() > this.segments.get(best[0]).flowAccum()) best[0] = s;
        });
        return best[0] >= 0 ? sampleOf(best[0], x, z) : nearest(x, z, maxDist);
    }

    /**
     * The closest stream of another size than {@code ownFlowAccum} whose channel edge comes
     * within maxDist of (x, z): the runner-up at a junction. Null when there is none.
     */
    public RiverSample nearestCoveringForeign(double x, double z, double maxDist, int ownFlowAccum) {
        int[] best = {-1};
        double[] score = {Double.MAX_VALUE};
        forEachNear(x, z, maxDist + this.maxHalfWidth, s -> {
            RiverSegment seg = this.segments.get(s);
            if (seg.flowAccum() == ownFlowAccum) return;
            double t = seg.clampParam(x, z);
            double edge = seg.distanceAt(x, z, t) - seg.widthAt(t);
            if (edge <= maxDist && edge < score[0]) {
                score[0] = edge;
                best[0] = s;
            }
        });
        return best[0] < 0 ? null : sampleOf(best[0], x, z);
    }

    /** Whether any segment's corridor (channel plus the widest bank band) reaches into the box. */
    public boolean anyCorridorTouchesBox(double minX, double minZ, double maxX, double maxZ) {
        double cx = (minX + maxX) * 0.5;
        double cz = (minZ + maxZ) * 0.5;
        double hx = (maxX - minX) * 0.5;
        double hz = (maxZ - minZ) * 0.5;
        boolean[] hit = {false};
        forEachNear(cx, cz, Math.max(hx, hz) + this.maxHalfWidth + this.corridorPad, s -> {
            if (hit[0]) return;
            RiverSegment seg = this.segments.get(s);
            double t = seg.clampParam(Math.max(minX, Math.min(maxX, cx)), Math.max(minZ, Math.min(maxZ, cz)));
            double px = seg.x1() + (seg.x2() - seg.x1()) * t;
            double pz = seg.z1() + (seg.z2() - seg.z1()) * t;
            // Distance from the box to the segment, taken at the segment point nearest the box centre
            // and at both ends.
            double reach = Math.max(seg.w1(), seg.w2()) + this.corridorPad;
            if (boxDistance(px, pz, minX, minZ, maxX, maxZ) <= reach
                    || boxDistance(seg.x1(), seg.z1(), minX, minZ, maxX, maxZ) <= reach
                    || boxDistance(seg.x2(), seg.z2(), minX, minZ, maxX, maxZ) <= reach
                    || segmentCrossesBox(seg, minX, minZ, maxX, maxZ, reach)) {
                hit[0] = true;
            }
        });
        return hit[0];
    }

    private static double boxDistance(double x, double z, double minX, double minZ, double maxX, double maxZ) {
        double dx = Math.max(0.0, Math.max(minX - x, x - maxX));
        double dz = Math.max(0.0, Math.max(minZ - z, z - maxZ));
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static boolean segmentCrossesBox(RiverSegment seg, double minX, double minZ, double maxX, double maxZ, double reach) {
        // Steps along the segment at most a block apart.
        int steps = (int) Math.ceil(seg.length());
        for (int i = 1; i < steps; i++) {
            double t = (double) i / steps;
            if (boxDistance(seg.x1() + (seg.x2() - seg.x1()) * t, seg.z1() + (seg.z2() - seg.z1()) * t,
                    minX, minZ, maxX, maxZ) <= reach) return true;
        }
        return false;
    }

    /** Whether any stream's channel, grown by {@code margin} blocks, covers (x, z). */
    public boolean inAnyChannel(double x, double z, double margin) {
        boolean[] hit = {false};
        forEachNear(x, z, this.maxHalfWidth + margin, s -> {
            if (hit[0]) return;
            RiverSegment seg = this.segments.get(s);
            double t = seg.clampParam(x, z);
            if (seg.distanceAt(x, z, t) <= seg.widthAt(t) + margin) hit[0] = true;
        });
        return hit[0];
    }

    /**
     * The lowest grade of another stream (flow other than {@code ownFlowAccum}) whose channel comes
     * within {@code radius} of a channel of {@code halfWidth} centred on (x, z), ignoring grades
     * below {@code guard}. NaN when there is none.
     */
    public double lowerNeighborGrade(double x, double z, double halfWidth, int ownFlowAccum, double radius, double guard) {
        double[] low = {Double.NaN};
        forEachNear(x, z, halfWidth + radius + this.maxHalfWidth, s -> {
            RiverSegment seg = this.segments.get(s);
            if (seg.flowAccum() == ownFlowAccum) return;
            double t = seg.clampParam(x, z);
            if (seg.distanceAt(x, z, t) - seg.widthAt(t) - halfWidth > radius) return;
            double g = seg.gradeAt(t);
            if (g >= guard && (Double.isNaN(low[0]) || g < low[0])) low[0] = g;
        });
        return low[0];
    }

    /** Heap estimate: buckets, items and the per-segment tables. */
    public long approxBytes() {
        int n = this.segments.size();
        return MemBytes.object(72) + MemBytes.array(this.bucketStart.length, 4) + MemBytes.array(this.bucketItems.length, 4)
                + 7 * MemBytes.array(n, 8) + 2 * MemBytes.array(n, 1);
    }
}
