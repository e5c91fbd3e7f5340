package dev.pritavan.core.river;

import dev.pritavan.Constants;
import dev.pritavan.core.Relief;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.api.Sink;
import dev.pritavan.core.config.HydraulicGeometry;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.math.Hashing;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.core.terrain.CachingTerrainSampler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Traces a plate's streams from its terrain, and tells the streams (chains) of a segment list apart.
 */
public final class NetworkTracer {
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DZ = {0, 1, 1, 1, 0, -1, -1, -1};
    // Rise per step the fill gives flats, so every filled cell still drains.
    private static final double FILL_EPSILON = 1.0E-3;
    // One unit of accumulated flow is 1024 square blocks of fully wet catchment.
    private static final double ACCUM_UNIT_AREA = 1024.0;

    private NetworkTracer() {}

    /**
     * One chain id per segment. A chain is a run of segments linked end to start: a segment
     * continues the chain of the one segment ending at its start point, and starts a new chain
     * where no segment or several end there (a head or a junction). Points are compared on a
     * 1/16-block lattice.
     */
    public static int[] chainIds(List<RiverSegment> segments) {
        int n = segments.size();
        Map<Long, List<Integer>> endingAt = new HashMap<>();
        Map<Long, Integer> startingAt = new HashMap<>();
        for (int s = n - 1; s >= 0; s--) {
            RiverSegment seg = segments.get(s);
            endingAt.computeIfAbsent(pointKey(seg.x2(), seg.z2()), k -> new ArrayList<>(1)).add(s);
            // Filled from the back, so the first segment in list order wins a shared start point.
            startingAt.put(pointKey(seg.x1(), seg.z1()), s);
        }
        int[] ids = new int[n];
        java.util.Arrays.fill(ids, -1);
        int next = 0;
        for (int s = 0; s < n; s++) {
            if (ids[s] >= 0) continue;
            // Walk up to the chain's first segment (or to one already numbered), then number down.
            int head = s;
            for (int guard = n; guard > 0; guard--) {
                List<Integer> feeders = endingAt.get(pointKey(segments.get(head).x1(), segments.get(head).z1()));
                if (feeders == null || feeders.size() != 1 || feeders.get(0) == head || feeders.get(0) == s) break;
                head = feeders.get(0);
                if (ids[head] >= 0) break;
            }
            int id = ids[head] >= 0 ? ids[head] : next++;
            ids[head] = id;
            int cur = head;
            for (int guard = n; guard > 0; guard--) {
                RiverSegment c = segments.get(cur);
                long end = pointKey(c.x2(), c.z2());
                if (endingAt.get(end).size() != 1) break;
                Integer down = startingAt.get(end);
                if (down == null || ids[down] >= 0) break;
                ids[down] = id;
                cur = down;
            }
        }
        return ids;
    }

    static long pointKey(double x, double z) {
        return (Math.round(x * 16.0) & 0xFFFFFFFFL) << 32 | Math.round(z * 16.0) & 0xFFFFFFFFL;
    }

    /**
     * Builds the network of one plate. Heights are sampled every gridSpacing blocks over the
     * plate's lattice cell grown by half a plate and the reconnect radius on each side. A
     * priority flood from the box edge, the sea (below seaLevel, or the sampler's ocean marker)
     * and outlet columns gives every cell a downhill path; depressions whose area lies within
     * lakeMinArea..lakeMaxArea (0 = no upper bound) become lakes at their spill height. Flow
     * accumulates along the paths, weighted by wetness; where it passes minRiverAccumulation (scaled
     * by growDensity while growFromWater) the path becomes a stream, traced into chains of segments
     * whose grade never rises downstream. With connectNearbyWater a chain ending on land is carried on
     * to water within connectRadius; head chains shorter than minSeaChainNodes are dropped within
     * minLengthScope.
     * Only segments starting in this plate, and lakes whose lowest cell is in it, are kept.
     *
     * @param engine      the engine, for the config and for which plate owns a point
     * @param key         the plate to build
     * @param seed        world seed, for meanders and width variation
     * @param heights     terrain heights
     * @param wetness     wetness in [0, 1] per column; null counts everything as wet
     * @param outlets     columns where streams may end (outlet biomes); null for none
     * @param corridorPad widest bank band beyond a channel, for the index's corridor queries
     */
    public static RiverNetwork build(RiverEngine engine, PlateKey key, long seed, CachingTerrainSampler heights,
                                     RiverEngine.Wetness wetness, RiverEngine.OutletTest outlets, double corridorPad) {
        long start = System.nanoTime();
        StreamsConfig cfg = engine.config();
        int sp = Math.max(1, cfg.gridSpacing());
        double scale = cfg.plateScale();
        double margin = 0.5 * scale + cfg.reconnectRadius();
        int minX = (int) Math.floor(((key.cx() - 0.5) * scale - margin) / sp) * sp;
        int minZ = (int) Math.floor(((key.cz() - 0.5) * scale - margin) / sp) * sp;
        int maxX = (int) Math.ceil(((key.cx() + 1.5) * scale + margin) / sp) * sp;
        int maxZ = (int) Math.ceil(((key.cz() + 1.5) * scale + margin) / sp) * sp;
        int w = (maxX - minX) / sp + 1;
        int h = (maxZ - minZ) / sp + 1;
        int n = w * h;
        int sea = cfg.seaLevel();

        float[] raw = new float[n];
        double[] ground = new double[n];
        byte[] kind = new byte[n]; // 0 land, 1 sea, 2 outlet
        for (int iz = 0; iz < h; iz++) {
            for (int ix = 0; ix < w; ix++) {
                int i = iz * w + ix;
                int x = minX + ix * sp;
                int z = minZ + iz * sp;
                double y = heights.height(x, z);
                if (y <= -999.0 || y < sea) {
                    kind[i] = 1;
                    y = Math.max(y, sea - 1.0);
                } else if (outlets != null && outlets.isOutlet(x, z)) {
                    kind[i] = 2;
                }
                ground[i] = y;
                raw[i] = (float) y;
            }
        }

        // Priority flood: seeds are the box edge, the sea and outlets; every other cell drains to
        // the cell that reached it.
        double[] fill = new double[n];
        int[] dir = new int[n];
        int[] order = new int[n];
        boolean[] seen = new boolean[n];
        Heap heap = new Heap(n);
        for (int i = 0; i < n; i++) {
            int ix = i % w;
            int iz = i / w;
            if (kind[i] != 0 || ix == 0 || iz == 0 || ix == w - 1 || iz == h - 1) {
                seen[i] = true;
                dir[i] = -1;
                fill[i] = ground[i];
                heap.push(fill[i], i);
            }
        }
        int popped = 0;
        while (heap.size > 0) {
            int c = heap.pop();
            order[popped++] = c;
            int cx = c % w;
            int cz = c / w;
            for (int d = 0; d < 8; d++) {
                int nx = cx + DX[d];
                int nz = cz + DZ[d];
                if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                int nb = nz * w + nx;
                if (seen[nb]) continue;
                seen[nb] = true;
                fill[nb] = Math.max(ground[nb], fill[c] + FILL_EPSILON);
                dir[nb] = c;
                heap.push(fill[nb], nb);
            }
        }

        // Depressions: cells the fill raised by half a block or more, grouped 8-connected.
        int[] lakeOf = new int[n];
        java.util.Arrays.fill(lakeOf, -1);
        int[] lakeLevel = new int[Math.max(1, n / 4)];
        List<Lake> lakes = new ArrayList<>();
        int[] comp = new int[n];
        java.util.Arrays.fill(comp, -1);
        int[] stack = new int[n];
        int components = 0;
        double cellArea = (double) sp * sp;
        for (int i = 0; i < n; i++) {
            if (comp[i] >= 0 || fill[i] - ground[i] < 0.5 || kind[i] != 0) continue;
            int id = components++;
            int top = 0;
            stack[top++] = i;
            comp[i] = id;
            List<Integer> cells = new ArrayList<>();
            boolean touchesEdge = false;
            int lowest = i;
            double spill = Double.MAX_VALUE;
            while (top > 0) {
                int c = stack[--top];
                cells.add(c);
                int cx = c % w;
                int cz = c / w;
                if (cx == 0 || cz == 0 || cx == w - 1 || cz == h - 1) touchesEdge = true;
                if (ground[c] < ground[lowest]) lowest = c;
                spill = Math.min(spill, fill[c]);
                for (int d = 0; d < 8; d++) {
                    int nx = cx + DX[d];
                    int nz = cz + DZ[d];
                    if (nx < 0 || nz < 0 || nx >= w || nz >= h) continue;
                    int nb = nz * w + nx;
                    if (comp[nb] < 0 && kind[nb] == 0 && fill[nb] - ground[nb] >= 0.5) {
                        comp[nb] = id;
                        stack[top++] = nb;
                    }
                }
            }
            double area = cells.size() * cellArea;
            boolean sized = area >= cfg.lakeMinArea() && (cfg.lakeMaxArea() <= 0.0 || area <= cfg.lakeMaxArea());
            if (!sized || touchesEdge) continue;
            // A lake belongs to the plate of its lowest cell and must lie within the reconnect
            // radius of that plate, where the engine's lake queries look for it.
            PlateKey owner = engine.plateAt(minX + (lowest % w) * sp, minZ + (lowest / w) * sp);
            boolean reachable = true;
            for (int c : cells) {
                if (!List.of(engine.platesNear(minX + (c % w) * sp + 0.5, minZ + (c / w) * sp + 0.5,
                        cfg.reconnectRadius())).contains(owner)) {
                    reachable = false;
                    break;
                }
            }
            if (!reachable) continue;
            int level = (int) Math.floor(spill);
            if (id >= lakeLevel.length) lakeLevel = java.util.Arrays.copyOf(lakeLevel, id * 2 + 1);
            lakeLevel[id] = level;
            int bx0 = Integer.MAX_VALUE, bz0 = Integer.MAX_VALUE, bx1 = -1, bz1 = -1;
            for (int c : cells) {
                lakeOf[c] = id;
                bx0 = Math.min(bx0, c % w);
                bz0 = Math.min(bz0, c / w);
                bx1 = Math.max(bx1, c % w);
                bz1 = Math.max(bz1, c / w);
            }
            if (!owner.equals(key)) continue;
            int lw = bx1 - bx0 + 1;
            int lh = bz1 - bz0 + 1;
            long[] mask = new long[(lw * lh + 63) / 64];
            for (int c : cells) {
                int b = (c / w - bz0) * lw + (c % w - bx0);
                mask[b >>> 6] |= 1L << (b & 63);
            }
            lakes.add(new Lake(level, 0, sp, minX + bx0 * sp, minZ + bz0 * sp, lw, lh, mask));
        }

        // Effective level: the lake surface in lakes, the sea surface at sea, else the ground.
        double[] grade = new double[n];
        for (int i = 0; i < n; i++) {
            grade[i] = lakeOf[i] >= 0 ? lakeLevel[lakeOf[i]] : (kind[i] == 1 ? sea : ground[i]);
        }

        // Flow accumulation, upstream cells first (the reverse of the flood order).
        double[] acc = new double[n];
        for (int i = 0; i < n; i++) {
            double wet = wetness == null ? cfg.wetnessWetReference()
                    : wetness.wetness(minX + (i % w) * sp, minZ + (i / w) * sp);
            acc[i] = wetWeight(cfg, wet) * cellArea / ACCUM_UNIT_AREA;
        }
        for (int k = n - 1; k >= 0; k--) {
            int c = order[k];
            if (dir[c] >= 0) acc[dir[c]] += acc[c];
        }

        // Which cells drain to a sink (sea, outlet or lake) rather than off the box edge.
        boolean[] rooted = new boolean[n];
        for (int k = 0; k < n; k++) {
            int c = order[k];
            rooted[c] = dir[c] < 0 ? kind[c] != 0 : (rooted[dir[c]] || lakeOf[c] >= 0);
        }

        // Stream cells: land past the threshold. Inside a lake only the outflow cell counts. While
        // the network grows from water, the threshold falls as growDensity rises (x1 at 0.75), so
        // denser networks keep more tributaries.
        double threshold = cfg.minRiverAccumulation()
                * (cfg.growFromWater() ? Math.pow(4.0, 0.75 - cfg.growDensity()) : 1.0);
        boolean[] stream = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (kind[i] != 0 || dir[i] < 0 || acc[i] < threshold) continue;
            if (cfg.sinkRooted() && !rooted[i]) continue;
            if (lakeOf[i] >= 0 && lakeOf[dir[i]] == lakeOf[i]) continue;
            stream[i] = true;
        }
        // Grades never rise downstream: each cell takes the lowest grade of its stream feeders.
        for (int k = n - 1; k >= 0; k--) {
            int c = order[k];
            if (stream[c]) grade[dir[c]] = Math.min(grade[dir[c]], grade[c]);
        }
        int[] inDeg = new int[n];
        for (int i = 0; i < n; i++) {
            if (stream[i]) inDeg[dir[i]]++;
        }

        // Chains from heads and junctions down to the next junction or the stream's end.
        List<RiverSegment> segments = new ArrayList<>();
        List<Sink> sinks = new ArrayList<>();
        int scope = cfg.minLengthScope();
        for (int i = 0; i < n; i++) {
            if (!stream[i] || (inDeg[i] == 1 && lakeOf[i] < 0)) continue;
            List<Integer> nodes = new ArrayList<>();
            nodes.add(i);
            int cur = i;
            while (true) {
                int p = dir[cur];
                nodes.add(p);
                if (!stream[p] || inDeg[p] != 1 || lakeOf[p] >= 0) break;
                cur = p;
            }
            int end = nodes.get(nodes.size() - 1);
            if (cfg.connectNearbyWater() && kind[end] == 0 && lakeOf[end] < 0 && !stream[end]) {
                end = connectToWater(nodes, end, kind, lakeOf, grade, w, h, sp, cfg.connectRadius());
            }
            boolean mouth = kind[end] != 0 || lakeOf[end] >= 0;
            boolean head = inDeg[i] == 0;
            if (head && nodes.size() < cfg.minSeaChainNodes() && (scope >= 2 || (scope == 1 && kind[end] == 1))) {
                continue;
            }
            emitChain(engine, key, cfg, seed, heights, wetness, nodes, minX, minZ, w, sp, grade, acc, mouth, segments, sinks);
        }

        Relief relief = new Relief(minX, minZ, sp, w, h, raw);
        NearestRiverIndex index = new NearestRiverIndex(segments, corridorPad);
        Constants.LOG.debug("[SR-PLATE] built {} : {} segments, {} lakes, {} sinks from {} samples in {} ms",
                key, segments.size(), lakes.size(), sinks.size(), n, (System.nanoTime() - start) / 1000000L);
        return new RiverNetwork(key, List.copyOf(segments), index, List.copyOf(lakes), List.copyOf(sinks), relief);
    }

    /**
     * Carries a chain that ends on land on to the nearest water cell (sea, outlet or lake) within
     * {@code radius} blocks whose level is at or below the end's, other than the lake the chain
     * flows out of, adding the cells of a straight step-by-step path to it to {@code nodes}. Returns
     * the chain's new end, or the old one when no such water is within reach.
     */
    private static int connectToWater(List<Integer> nodes, int end, byte[] kind, int[] lakeOf, double[] grade,
                                      int w, int h, int sp, double radius) {
        int ex = end % w;
        int ez = end / w;
        int r = (int) Math.floor(radius / sp);
        int from = lakeOf[nodes.get(0)];
        int target = -1;
        double best = Double.MAX_VALUE;
        for (int z = Math.max(0, ez - r); z <= Math.min(h - 1, ez + r); z++) {
            for (int x = Math.max(0, ex - r); x <= Math.min(w - 1, ex + r); x++) {
                int c = z * w + x;
                double d = Math.hypot(x - ex, z - ez) * sp;
                boolean water = kind[c] != 0 || (lakeOf[c] >= 0 && lakeOf[c] != from);
                if (water && grade[c] <= grade[end] && d <= radius && d < best) {
                    best = d;
                    target = c;
                }
            }
        }
        if (target < 0) return end;
        int x = ex;
        int z = ez;
        int c = end;
        while (c != target) {
            x += Integer.signum(target % w - x);
            z += Integer.signum(target / w - z);
            c = z * w + x;
            nodes.add(c);
            if (kind[c] != 0 || (lakeOf[c] >= 0 && lakeOf[c] != from)) break;
        }
        return c;
    }

    /** Flow weight of a column from its wetness: 0 below the dry cutoff, 1 at the wet reference. */
    private static double wetWeight(StreamsConfig cfg, double wet) {
        double span = Math.max(1.0E-6, cfg.wetnessWetReference() - cfg.wetnessDryCutoff());
        double f = Math.max(0.0, Math.min(1.0, (wet - cfg.wetnessDryCutoff()) / span));
        return cfg.wetnessMultiplier() * Math.max(cfg.wetnessDryFloor(), f * f * (3.0 - 2.0 * f));
    }

    /** Half-width for an accumulated flow: baseWidth * widthScale * sqrt(flow), within 0.5..maxWidth. */
    private static double halfWidth(StreamsConfig cfg, double flow) {
        return Math.max(0.5, Math.min(cfg.maxWidth(), cfg.baseWidth() * cfg.widthScale() * Math.sqrt(flow)));
    }

    /** Shapes one chain (valley snap, meander, smoothing) and adds the segments this plate owns. */
    private static void emitChain(RiverEngine engine, PlateKey key, StreamsConfig cfg, long seed,
                                  CachingTerrainSampler heights, RiverEngine.Wetness wetness, List<Integer> nodes, int minX, int minZ,
                                  int w, int sp, double[] grade, double[] acc, boolean mouth,
                                  List<RiverSegment> out, List<Sink> sinks) {
        int m = nodes.size();
        double[] px = new double[m];
        double[] pz = new double[m];
        double[] py = new double[m];
        double[] pw = new double[m];
        double[] pa = new double[m];
        for (int k = 0; k < m; k++) {
            int c = nodes.get(k);
            px[k] = minX + (c % w) * sp;
            pz[k] = minZ + (c / w) * sp;
            // Along a chain the grade never rises and the flow never falls, also over a connection to water.
            py[k] = k == 0 ? grade[c] : Math.min(grade[c], py[k - 1]);
            // The end node carries the flow of the chain's last cell, not of the junction or water
            // body it reaches.
            pa[k] = Math.max(acc[k == m - 1 && m > 1 ? nodes.get(m - 2) : c], k == 0 ? 0.0 : pa[k - 1]);
            double hw = halfWidth(cfg, pa[k]);
            // Hydraulic shaping: width varies along the stream, narrows on steep reaches and
            // follows the climate's wetness, each by its weight.
            HydraulicGeometry hg = cfg.hydraulics();
            if (hg.widthVariation() > 0.0) {
                hw *= 1.0 + hg.widthVariation() * 0.5 * (Hashing.unit(seed, (int) px[k], (int) pz[k], 71) - 0.5);
            }
            if (hg.widthFollowsSlope() > 0.0 && k + 1 < m) {
                double drop = Math.max(0.0, grade[c] - grade[nodes.get(k + 1)]) / sp;
                hw *= 1.0 - hg.widthFollowsSlope() * Math.min(0.5, drop * 5.0);
            }
            if (hg.widthFollowsClimate() > 0.0 && wetness != null) {
                double wet = Math.max(0.0, Math.min(1.0, wetness.wetness((int) px[k], (int) pz[k])));
                hw *= 1.0 + hg.widthFollowsClimate() * (wet - 0.5) * 0.8;
            }
            pw[k] = Math.min(cfg.maxWidth(), hw);
        }
        // Valley snap: interior nodes move to the lowest ground found at half and the whole radius
        // in the eight directions; their grade stays.
        int snap = cfg.valleySnapRadius();
        if (snap > 0) {
            for (int k = 1; k < m - 1; k++) {
                double best = heights.height((int) px[k], (int) pz[k]);
                double bx = px[k];
                double bz = pz[k];
                for (int d = 0; d < 8; d++) {
                    for (int r = snap / 2; r <= snap; r += Math.max(1, snap / 2)) {
                        if (r == 0) continue;
                        double y = heights.height((int) (px[k] + DX[d] * r), (int) (pz[k] + DZ[d] * r));
                        if (y > -999.0 && y < best) {
                            best = y;
                            bx = px[k] + DX[d] * r;
                            bz = pz[k] + DZ[d] * r;
                        }
                    }
                }
                px[k] = bx;
                pz[k] = bz;
            }
        }
        // Meander: interior nodes shift across the flow by a wave over absolute position (so the
        // plates on both sides of a seam shift a shared node alike), fading to the chain's ends.
        double amp = cfg.meanderStrength() * sp * 0.25;
        if (amp > 0.0 && m > 2) {
            double phase = Hashing.unit(seed, 0, 0, 17) * Math.PI * 2.0;
            double[] ox = new double[m];
            double[] oz = new double[m];
            for (int k = 1; k < m - 1; k++) {
                double tx = px[k + 1] - px[k - 1];
                double tz = pz[k + 1] - pz[k - 1];
                double len = Math.hypot(tx, tz);
                if (len < 1.0E-9) continue;
                double fade = Math.min(1.0, Math.min(k, m - 1 - k) / 2.0);
                double off = amp * fade * Math.sin(phase + (px[k] * 0.61 + pz[k] * 0.83) / sp * 1.3);
                ox[k] = -tz / len * off;
                oz[k] = tx / len * off;
            }
            for (int k = 1; k < m - 1; k++) {
                px[k] += ox[k];
                pz[k] += oz[k];
            }
        }
        // Chaikin corner cutting with the end points held, on position, grade, width and flow.
        double[][] pts = {px, pz, py, pw, pa};
        for (int pass = 0; pass < cfg.smoothingPasses() && pts[0].length > 2; pass++) {
            int len = pts[0].length;
            double[][] next = new double[5][2 * (len - 1)];
            for (int a = 0; a < 5; a++) {
                double[] src = pts[a];
                double[] dst = next[a];
                int j = 0;
                dst[j++] = src[0];
                for (int k = 0; k < len - 1; k++) {
                    if (k > 0) dst[j++] = 0.75 * src[k] + 0.25 * src[k + 1];
                    if (k < len - 2) dst[j++] = 0.25 * src[k] + 0.75 * src[k + 1];
                }
                dst[j++] = src[len - 1];
                next[a] = java.util.Arrays.copyOf(dst, j);
            }
            pts = next;
        }
        int len = pts[0].length;
        for (int k = 0; k < len - 1; k++) {
            double x1 = pts[0][k], z1 = pts[1][k], x2 = pts[0][k + 1], z2 = pts[1][k + 1];
            if (!engine.plateAt((int) Math.floor(x1), (int) Math.floor(z1)).equals(key)) continue;
            boolean last = k == len - 2;
            int flow = (int) Math.max(1L, Math.round(pts[4][k]));
            out.add(new RiverSegment(x1, z1, pts[2][k], pts[3][k], x2, z2, pts[2][k + 1], pts[3][k + 1], flow, last && mouth));
            if (last && mouth) sinks.add(new Sink(x2, z2, (int) Math.floor(pts[2][k + 1])));
        }
    }

    /** Min-heap of cells by fill level; ties go to the cell pushed first, so builds repeat exactly. */
    private static final class Heap {
        private final double[] key;
        private final int[] val;
        private final long[] seq;
        private int size;
        private long pushes;

        Heap(int capacity) {
            this.key = new double[capacity];
            this.val = new int[capacity];
            this.seq = new long[capacity];
        }

        void push(double k, int v) {
            int i = this.size++;
            this.key[i] = k;
            this.val[i] = v;
            this.seq[i] = this.pushes++;
            while (i > 0) {
                int p = (i - 1) >> 1;
                if (!less(i, p)) break;
                swap(i, p);
                i = p;
            }
        }

        int pop() {
            int top = this.val[0];
            this.size--;
            if (this.size > 0) {
                this.key[0] = this.key[this.size];
                this.val[0] = this.val[this.size];
                this.seq[0] = this.seq[this.size];
                int i = 0;
                while (true) {
                    int l = 2 * i + 1;
                    int r = l + 1;
                    int s = i;
                    if (l < this.size && less(l, s)) s = l;
                    if (r < this.size && less(r, s)) s = r;
                    if (s == i) break;
                    swap(i, s);
                    i = s;
                }
            }
            return top;
        }

        private boolean less(int a, int b) {
            return this.key[a] < this.key[b] || (this.key[a] == this.key[b] && this.seq[a] < this.seq[b]);
        }

        private void swap(int a, int b) {
            double k = this.key[a];
            this.key[a] = this.key[b];
            this.key[b] = k;
            int v = this.val[a];
            this.val[a] = this.val[b];
            this.val[b] = v;
            long s = this.seq[a];
            this.seq[a] = this.seq[b];
            this.seq[b] = s;
        }
    }
}
