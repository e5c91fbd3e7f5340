package dev.pritavan.core.river;

import dev.pritavan.core.diag.MemBytes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * The current of the game's own rivers over one square region, on cells {@code spacing} blocks
 * wide. Each cell holds no current (-1) or one of eight directions: 0 east (+x), 2 south (+z),
 * 4 west, 6 north, the odd numbers the diagonals between (1 south-east ... 7 north-east).
 *
 * <p>A field is built from the biome classes of the region and of a band of context around it.
 * Every river cell flows toward where its river drains: the ocean, else the current of a
 * neighbouring region leaving across the band, else the low end of the orientation field. Short
 * land gaps in a river are bridged first so that one river keeps one current through them, and
 * roofed channels the deep-channel probe finds under land carry the river on. Only the region's
 * own cells are kept. A field never changes once built; {@link #reconciledWith} returns a copy.
 */
public final class RiverFlowField {

    /** Biome class of a block column: 0 land, 1 river, 2 ocean. */
    @FunctionalInterface
    public interface BiomeClass {
        int classify(int wx, int wz);
    }

    /** A terrain value per column (density at sea level); a river with no outlet runs toward its lowest value. */
    @FunctionalInterface
    public interface OrientationField {
        double sample(int wx, int wz);
    }

    /** Whether a column holds water at river level; asked for each land cell a bridge would cross. */
    @FunctionalInterface
    public interface WaterProbe {
        boolean waterAt(int wx, int wz);
    }

    /** The underground verdicts of a column at river level. */
    public interface DeepChannelProbe {
        /** True where a roofed channel (a sea-level cavity under land) runs. */
        boolean channelAt(int wx, int wz);

        /** 0 roofed channel, 1 open to the sky, anything else solid at river level. */
        int verdictAt(int wx, int wz);

        /** The floor under an open column: 0 solid, 1 shallow water, 2 deep water. */
        int floorClass(int wx, int wz);
    }

    /** The current another field has at a block: -1 none, else 0..7. */
    @FunctionalInterface
    public interface NeighbourFlow {
        int dirAt(int wx, int wz);
    }

    /** Cell steps of the eight directions, +z being south. */
    private static final int[] DX = {1, 1, 0, -1, -1, -1, 0, 1};
    private static final int[] DZ = {0, 1, 1, 1, 0, -1, -1, -1};

    /** Path costs of a straight and a diagonal step (5:7 is close to 1:sqrt 2). */
    private static final int STRAIGHT = 5;
    private static final int DIAGONAL = 7;

    /** Cells of the last build's grid (region plus band), and how many of them were classified. */
    public static volatile int lastCells;
    public static volatile int lastSampled;
    /** Bridges laid by the last build, the land cells they cover, those the water probe refused, and its probes. */
    public static volatile int lastBridges;
    public static volatile int lastBridgedCells;
    public static volatile int lastBridgeRejected;
    public static volatile int lastBridgeSamples;
    /** Land cells the last build turned into river through a roofed channel, and deep-channel probes asked. */
    public static volatile int lastDeepCells;
    public static volatile int lastDeepProbes;
    /** Band cells whose current the last build took from a neighbouring field. */
    public static volatile int lastSeamCells;
    /** Cells the last {@link #reconciledWith} re-signed. */
    public static volatile int lastReconciled;
    /** Wallclock ms of the last build's phases: classify, deep, bridge, flood, bake, orient. */
    public static volatile double[] lastPhaseMs;

    /** Region cells classed ocean, river (bridged and deep cells included), and given a current. */
    public final int oceanCells;
    public final int riverCells;
    public final int flowedCells;

    private final int originX;
    private final int originZ;
    private final int cellsX;
    private final int cellsZ;
    private final int spacing;
    /** Direction per region cell, row-major by z; -1 none. */
    private final byte[] dirs;
    /** One bit per region cell: laid by a bridge. */
    private final long[] bridged;

    private RiverFlowField(int originX, int originZ, int cellsX, int cellsZ, int spacing, byte[] dirs, long[] bridged,
                           int oceanCells, int riverCells, int flowedCells) {
        this.originX = originX;
        this.originZ = originZ;
        this.cellsX = cellsX;
        this.cellsZ = cellsZ;
        this.spacing = spacing;
        this.dirs = dirs;
        this.bridged = bridged;
        this.oceanCells = oceanCells;
        this.riverCells = riverCells;
        this.flowedCells = flowedCells;
    }

    /**
     * Build the field of the region {@code [originX, originX + sizeX) x [originZ, originZ + sizeZ)}
     * from a grid of {@code spacing}-block cells covering the region and {@code band} blocks
     * around it. Land gaps of up to {@code k} cells between two rivers, or between a river and
     * the sea, are bridged. The orientation, both probes and the neighbours may be null.
     */
    public static RiverFlowField build(int originX, int originZ, int sizeX, int sizeZ, int band, int spacing, int k,
                                       BiomeClass classOf, OrientationField orientation, WaterProbe waterProbe,
                                       DeepChannelProbe deepProbe, NeighbourFlow neighbours) {
        Grid g = new Grid(originX - band, originZ - band, Math.floorDiv(sizeX + 2 * band + spacing - 1, spacing),
                Math.floorDiv(sizeZ + 2 * band + spacing - 1, spacing), spacing, classOf);
        g.rx0 = Math.floorDiv(band, spacing);
        g.rz0 = g.rx0;
        g.rx1 = g.rx0 + Math.floorDiv(sizeX + spacing - 1, spacing);
        g.rz1 = g.rz0 + Math.floorDiv(sizeZ + spacing - 1, spacing);
        double[] ms = new double[6];
        long t = System.nanoTime();
        g.classifyRegion();
        t = lap(ms, 0, t);
        if (deepProbe != null) g.followDeepChannels(deepProbe);
        t = lap(ms, 1, t);
        g.bridge(Math.max(0, k), waterProbe);
        t = lap(ms, 2, t);
        g.flood(neighbours);
        t = lap(ms, 3, t);
        g.bake();
        t = lap(ms, 4, t);
        if (orientation != null) g.orient(orientation);
        lap(ms, 5, t);

        int cx = g.rx1 - g.rx0;
        int cz = g.rz1 - g.rz0;
        byte[] dirs = new byte[cx * cz];
        long[] bridged = new long[(dirs.length + 63) >>> 6];
        int ocean = 0, river = 0, flowed = 0;
        for (int j = 0; j < cz; j++) {
            for (int i = 0; i < cx; i++) {
                int c = g.idx(g.rx0 + i, g.rz0 + j);
                int r = j * cx + i;
                dirs[r] = g.dir[c];
                if (g.cls[c] == 2) ocean++;
                if (g.cls[c] == 1) river++;
                if (g.dir[c] >= 0) flowed++;
                if (g.bridgedCell[c]) bridged[r >>> 6] |= 1L << (r & 63);
            }
        }
        lastCells = g.w * g.h;
        lastSampled = g.sampled;
        lastBridges = g.bridges;
        lastBridgedCells = g.bridgedCells;
        lastBridgeRejected = g.bridgeRejected;
        lastBridgeSamples = g.bridgeSamples;
        lastDeepCells = g.deepCells;
        lastDeepProbes = g.deepProbes;
        lastSeamCells = g.seamCells;
        lastPhaseMs = ms;
        return new RiverFlowField(originX, originZ, cx, cz, spacing, dirs, bridged, ocean, river, flowed);
    }

    private static long lap(double[] ms, int phase, long t0) {
        long t = System.nanoTime();
        ms[phase] = (t - t0) / 1e6;
        return t;
    }

    /** Cell index of a block in this region, or -1 outside it. */
    private int cellOf(int wx, int wz) {
        int i = Math.floorDiv(wx - originX, spacing);
        int j = Math.floorDiv(wz - originZ, spacing);
        return i < 0 || j < 0 || i >= cellsX || j >= cellsZ ? -1 : j * cellsX + i;
    }

    /** The current at a block: -1 none (or outside the region), else 0..7. */
    public int dirAt(int wx, int wz) {
        int c = cellOf(wx, wz);
        return c < 0 ? -1 : dirs[c];
    }

    /**
     * The current's heading at a block in radians, {@code atan2(dz, dx)} in [0, 2 pi), blended
     * between the four nearest cell centres; NaN where the block's cell has no current.
     */
    public double flowRadAt(int wx, int wz) {
        int own = dirAt(wx, wz);
        if (own < 0) return Double.NaN;
        double fx = (wx + 0.5 - originX) / spacing - 0.5;
        double fz = (wz + 0.5 - originZ) / spacing - 0.5;
        int i0 = (int) Math.floor(fx);
        int j0 = (int) Math.floor(fz);
        double tx = fx - i0, tz = fz - j0;
        double sx = 0, sz = 0;
        for (int c = 0; c < 4; c++) {
            int i = i0 + (c & 1), j = j0 + (c >> 1);
            if (i < 0 || j < 0 || i >= cellsX || j >= cellsZ) continue;
            int d = dirs[j * cellsX + i];
            if (d < 0) continue;
            double w = ((c & 1) == 0 ? 1 - tx : tx) * ((c >> 1) == 0 ? 1 - tz : tz);
            sx += w * Math.cos(d * Math.PI / 4);
            sz += w * Math.sin(d * Math.PI / 4);
        }
        // Opposed currents cancel out; the block's own cell decides then.
        if (sx * sx + sz * sz < 1e-12) return own * Math.PI / 4;
        double a = Math.atan2(sz, sx);
        return a < 0 ? a + 2 * Math.PI : a;
    }

    /** True when the block's cell or one of its eight neighbours was laid by a bridge. */
    public boolean bridgedNear(int wx, int wz) {
        int i = Math.floorDiv(wx - originX, spacing);
        int j = Math.floorDiv(wz - originZ, spacing);
        for (int dj = -1; dj <= 1; dj++) {
            for (int di = -1; di <= 1; di++) {
                int ci = i + di, cj = j + dj;
                if (ci < 0 || cj < 0 || ci >= cellsX || cj >= cellsZ) continue;
                int r = cj * cellsX + ci;
                if ((bridged[r >>> 6] & 1L << (r & 63)) != 0) return true;
            }
        }
        return false;
    }

    /** Cell width in blocks. */
    public int spacing() {
        return spacing;
    }

    /** Heap estimate of this field. */
    public long approxBytes() {
        return MemBytes.object(40) + MemBytes.array(dirs.length, 1) + MemBytes.array(bridged.length, 8);
    }

    /** Write the field for {@link #readFrom}. */
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeInt(originX);
        out.writeInt(originZ);
        out.writeInt(cellsX);
        out.writeInt(cellsZ);
        out.writeInt(spacing);
        out.writeInt(oceanCells);
        out.writeInt(riverCells);
        out.writeInt(flowedCells);
        out.write(dirs);
        out.writeInt(bridged.length);
        for (long word : bridged) out.writeLong(word);
    }

    /** Read a field written by {@link #writeTo}; a malformed one throws IOException. */
    public static RiverFlowField readFrom(DataInputStream in) throws IOException {
        int originX = in.readInt();
        int originZ = in.readInt();
        int cellsX = in.readInt();
        int cellsZ = in.readInt();
        int spacing = in.readInt();
        int ocean = in.readInt();
        int river = in.readInt();
        int flowed = in.readInt();
        if (cellsX <= 0 || cellsZ <= 0 || spacing <= 0 || (long) cellsX * cellsZ > (1 << 24)) {
            throw new IOException("bad flow-field size " + cellsX + "x" + cellsZ + " spacing " + spacing);
        }
        byte[] dirs = new byte[cellsX * cellsZ];
        in.readFully(dirs);
        for (byte d : dirs) {
            if (d < -1 || d > 7) throw new IOException("bad flow direction " + d);
        }
        int words = in.readInt();
        if (words != (dirs.length + 63) >>> 6) throw new IOException("bad bridge mask length " + words);
        long[] bridged = new long[words];
        for (int i = 0; i < words; i++) bridged[i] = in.readLong();
        return new RiverFlowField(originX, originZ, cellsX, cellsZ, spacing, dirs, bridged, ocean, river, flowed);
    }

    /**
     * Agree with a neighbouring field at the seam: each edge cell whose current runs against the
     * current just across the region's border (135 to 225 degrees apart) takes the neighbour's
     * direction where that leads out of the region, so no loop is closed. Only edge cells change.
     * Returns this instance when none does, or when there is
     * no neighbour; sets {@link #lastReconciled}.
     */
    public RiverFlowField reconciledWith(NeighbourFlow neighbour) {
        if (neighbour == null) {
            lastReconciled = 0;
            return this;
        }
        // Straight neighbours across the seam are asked before diagonal ones.
        final int[] order = {0, 2, 4, 6, 1, 3, 5, 7};
        byte[] out = null;
        int changed = 0;
        for (int j = 0; j < cellsZ; j++) {
            for (int i = 0; i < cellsX; i++) {
                if (i != 0 && j != 0 && i != cellsX - 1 && j != cellsZ - 1) continue;
                int d = dirs[j * cellsX + i];
                if (d < 0) continue;
                for (int e : order) {
                    int ni = i + DX[e], nj = j + DZ[e];
                    if (ni >= 0 && nj >= 0 && ni < cellsX && nj < cellsZ) continue;
                    int nd = neighbour.dirAt(originX + ni * spacing + spacing / 2, originZ + nj * spacing + spacing / 2);
                    if (nd < 0 || nd > 7) continue;
                    int turn = (nd - d) & 7;
                    int ti = i + DX[nd], tj = j + DZ[nd];
                    if (turn >= 3 && turn <= 5 && (ti < 0 || tj < 0 || ti >= cellsX || tj >= cellsZ)) {
                        if (out == null) out = dirs.clone();
                        out[j * cellsX + i] = (byte) nd;
                        changed++;
                    }
                    // The first current across the seam decides.
                    break;
                }
            }
        }
        lastReconciled = changed;
        if (out == null) return this;
        return new RiverFlowField(originX, originZ, cellsX, cellsZ, spacing, out, bridged, oceanCells, riverCells, flowedCells);
    }

    /** The working grid of one build: region plus band, classified lazily. */
    private static final class Grid {
        final int x0, z0, w, h, spacing;
        final BiomeClass classOf;
        /** Region cells: [rx0, rx1) x [rz0, rz1). */
        int rx0, rz0, rx1, rz1;
        /** -1 not yet classified, else 0 land, 1 river, 2 ocean. */
        final byte[] cls;
        final byte[] dir;
        final boolean[] bridgedCell;
        final boolean[] probed;
        /** Component label per wet cell, 0 none; labels are joined through {@link #parent}. */
        final int[] label;
        int[] parent = new int[64];
        boolean[] drainsToSea = new boolean[64];
        int labels = 1;
        /** River cells in the order they were labelled. */
        int[] rivers = new int[256];
        int riverCount;
        int[] dist;
        /** Band cells whose current a neighbouring field sets; 1 drains away from the region, 2 runs into it. */
        byte[] seam;
        int sampled, bridges, bridgedCells, bridgeRejected, bridgeSamples, deepCells, deepProbes, seamCells;

        Grid(int x0, int z0, int w, int h, int spacing, BiomeClass classOf) {
            this.x0 = x0;
            this.z0 = z0;
            this.w = w;
            this.h = h;
            this.spacing = spacing;
            this.classOf = classOf;
            int n = w * h;
            cls = new byte[n];
            Arrays.fill(cls, (byte) -1);
            dir = new byte[n];
            Arrays.fill(dir, (byte) -1);
            bridgedCell = new boolean[n];
            probed = new boolean[n];
            label = new int[n];
            seam = new byte[n];
        }

        int idx(int i, int j) {
            return j * w + i;
        }

        int centreX(int c) {
            return x0 + (c % w) * spacing + spacing / 2;
        }

        int centreZ(int c) {
            return z0 + (c / w) * spacing + spacing / 2;
        }

        /** Neighbour of cell c in direction e, or -1 off the grid. */
        int step(int c, int e) {
            int i = c % w + DX[e], j = c / w + DZ[e];
            return i < 0 || j < 0 || i >= w || j >= h ? -1 : j * w + i;
        }

        boolean inRegion(int c) {
            int i = c % w, j = c / w;
            return i >= rx0 && i < rx1 && j >= rz0 && j < rz1;
        }

        /** Cells between cell (i, j) and the region (0 inside it). */
        int outside(int i, int j) {
            return Math.max(Math.max(Math.max(rx0 - i, i - (rx1 - 1)), Math.max(rz0 - j, j - (rz1 - 1))), 0);
        }

        void ensure(int c) {
            if (cls[c] >= 0) return;
            int v = classOf.classify(centreX(c), centreZ(c));
            cls[c] = (byte) (v == 1 || v == 2 ? v : 0);
            sampled++;
        }

        int find(int l) {
            while (parent[l] != l) {
                parent[l] = parent[parent[l]];
                l = parent[l];
            }
            return l;
        }

        void union(int a, int b) {
            a = find(a);
            b = find(b);
            if (a == b) return;
            parent[b] = a;
            drainsToSea[a] |= drainsToSea[b];
        }

        int newLabel() {
            if (labels == parent.length) {
                parent = Arrays.copyOf(parent, labels * 2);
                drainsToSea = Arrays.copyOf(drainsToSea, labels * 2);
            }
            parent[labels] = labels;
            return labels++;
        }

        void addRiver(int c) {
            if (riverCount == rivers.length) rivers = Arrays.copyOf(rivers, riverCount * 2);
            rivers[riverCount++] = c;
        }

        /**
         * Label the wet cells connected to a seed. River cells classify their neighbours as they
         * go, so a river is followed out into the band; ocean cells only join cells already
         * classified, so open sea is not explored.
         */
        void follow(int seed, int l) {
            if (label[seed] == 0) {
                label[seed] = l;
                if (cls[seed] == 2) drainsToSea[find(l)] = true;
                else addRiver(seed);
            }
            int[] stack = new int[64];
            int top = 0;
            stack[top++] = seed;
            while (top > 0) {
                int c = stack[--top];
                for (int e = 0; e < 8; e++) {
                    int n = step(c, e);
                    if (n < 0) continue;
                    if (cls[c] == 1) ensure(n);
                    if (cls[n] != 1 && cls[n] != 2) continue;
                    if (label[n] != 0) {
                        union(l, label[n]);
                        continue;
                    }
                    label[n] = l;
                    if (cls[n] == 2) drainsToSea[find(l)] = true;
                    else addRiver(n);
                    if (top == stack.length) stack = Arrays.copyOf(stack, top * 2);
                    stack[top++] = n;
                }
            }
        }

        /** Phase classify: every region cell, then every river reaching out of it into the band. */
        void classifyRegion() {
            for (int j = rz0; j < rz1; j++) {
                for (int i = rx0; i < rx1; i++) ensure(idx(i, j));
            }
            for (int j = rz0; j < rz1; j++) {
                for (int i = rx0; i < rx1; i++) {
                    int c = idx(i, j);
                    if ((cls[c] == 1 || cls[c] == 2) && label[c] == 0) follow(c, newLabel());
                }
            }
        }

        /** Phase deep: land cells beside a river where a roofed channel runs become river. */
        void followDeepChannels(DeepChannelProbe probe) {
            for (int r = 0; r < riverCount; r++) {
                int c = rivers[r];
                for (int e = 0; e < 8; e++) {
                    int n = step(c, e);
                    if (n < 0 || cls[n] != 0 || probed[n]) continue;
                    probed[n] = true;
                    deepProbes++;
                    if (!probe.channelAt(centreX(n), centreZ(n))) continue;
                    cls[n] = 1;
                    deepCells++;
                    // Labelled and queued here, so its own land neighbours are probed in turn.
                    label[n] = label[c];
                    addRiver(n);
                    follow(n, label[c]);
                }
            }
        }

        /**
         * Phase bridge: for each pair of wet components that come within {@code k} land cells of
         * each other, at least one of them a river not already reaching the sea, lay a straight
         * river across the land at their closest cells, unless the water probe finds a dry cell.
         */
        void bridge(int k, WaterProbe probe) {
            if (k == 0) return;
            Map<Long, int[]> best = new HashMap<>();
            int known = riverCount;
            int reach = k + 1;
            for (int r = 0; r < known; r++) {
                int c = rivers[r];
                boolean shore = false;
                for (int e = 0; e < 8 && !shore; e++) {
                    int n = step(c, e);
                    shore = n >= 0 && cls[n] == 0;
                }
                if (!shore) continue;
                int ci = c % w, cj = c / w;
                for (int dj = -reach; dj <= reach; dj++) {
                    for (int di = -reach; di <= reach; di++) {
                        if (Math.max(Math.abs(di), Math.abs(dj)) < 2) continue;
                        int ni = ci + di, nj = cj + dj;
                        if (ni < 0 || nj < 0 || ni >= w || nj >= h) continue;
                        int n = idx(ni, nj);
                        ensure(n);
                        if (cls[n] == 0) continue;
                        if (label[n] == 0) follow(n, newLabel());
                        int a = find(label[c]), b = find(label[n]);
                        if (a == b || (cls[n] == 2 && drainsToSea[a])) continue;
                        long key = ((long) Math.min(a, b) << 32) | Math.max(a, b);
                        int d2 = di * di + dj * dj;
                        int[] prev = best.get(key);
                        if (prev == null || d2 < prev[2]) best.put(key, new int[]{c, n, d2});
                    }
                }
            }
            List<int[]> candidates = new ArrayList<>(best.values());
            candidates.sort((p, q) -> p[2] != q[2] ? Integer.compare(p[2], q[2])
                    : p[0] != q[0] ? Integer.compare(p[0], q[0]) : Integer.compare(p[1], q[1]));
            for (int[] cand : candidates) {
                int a = find(label[cand[0]]), b = find(label[cand[1]]);
                if (a == b || (cls[cand[1]] == 2 && drainsToSea[a])) continue;
                int[] line = between(cand[0], cand[1]);
                boolean dry = false;
                for (int c : line) {
                    if (probe == null || cls[c] != 0) continue;
                    bridgeSamples++;
                    if (!probe.waterAt(centreX(c), centreZ(c))) {
                        dry = true;
                        break;
                    }
                }
                if (dry) {
                    bridgeRejected++;
                    continue;
                }
                for (int c : line) {
                    if (cls[c] != 0) continue;
                    cls[c] = 1;
                    bridgedCell[c] = true;
                    label[c] = a;
                    addRiver(c);
                    bridgedCells++;
                }
                union(a, b);
                bridges++;
            }
        }

        /** The cells strictly between two cells on a straight 8-connected line. */
        int[] between(int from, int to) {
            int i0 = from % w, j0 = from / w, i1 = to % w, j1 = to / w;
            int n = Math.max(Math.abs(i1 - i0), Math.abs(j1 - j0));
            int[] cells = new int[Math.max(0, n - 1)];
            for (int s = 1; s < n; s++) {
                int c = idx(i0 + Math.round((float) (i1 - i0) * s / n), j0 + Math.round((float) (j1 - j0) * s / n));
                ensure(c);
                cells[s - 1] = c;
            }
            return cells;
        }

        /** True for a river cell whose current this build decides. */
        boolean routable(int c) {
            return cls[c] == 1 && seam[c] == 0;
        }

        /**
         * Phase flood: path distances through river cells from their outlets: ocean cells beside
         * a river, and band cells where a neighbouring field's current leaves the region.
         * Band cells where the neighbour's current runs into the region, at once or further on, are closed.
         */
        void flood(NeighbourFlow neighbours) {
            dist = new int[w * h];
            Arrays.fill(dist, Integer.MAX_VALUE);
            PriorityQueue<Long> queue = new PriorityQueue<>();
            if (neighbours != null) {
                for (int r = 0; r < riverCount; r++) {
                    int c = rivers[r];
                    if (inRegion(c)) continue;
                    int nd = neighbours.dirAt(centreX(c), centreZ(c));
                    if (nd < 0 || nd > 7) continue;
                    seamCells++;
                    dir[c] = (byte) nd;
                    int i = c % w, j = c / w;
                    // Follow the neighbour's current until it ends or comes into the region.
                    for (int s = 0; nd >= 0 && nd <= 7 && outside(i, j) > 0 && s < w + h; s++) {
                        i += DX[nd];
                        j += DZ[nd];
                        nd = neighbours.dirAt(x0 + i * spacing + spacing / 2, z0 + j * spacing + spacing / 2);
                    }
                    boolean away = outside(i, j) > 0;
                    seam[c] = (byte) (away ? 1 : 2);
                    if (away) {
                        dist[c] = 0;
                        queue.add((long) c);
                    }
                }
            }
            for (int r = 0; r < riverCount; r++) {
                int c = rivers[r];
                for (int e = 0; e < 8; e++) {
                    int n = step(c, e);
                    if (n >= 0 && cls[n] == 2 && dist[n] != 0) {
                        dist[n] = 0;
                        queue.add((long) n);
                    }
                }
            }
            run(queue);
        }

        /** Dijkstra over routable cells from what is queued (distance in the high 32 bits). */
        void run(PriorityQueue<Long> queue) {
            while (!queue.isEmpty()) {
                long top = queue.poll();
                int c = (int) top;
                int d = (int) (top >>> 32);
                if (d > dist[c]) continue;
                for (int e = 0; e < 8; e++) {
                    int n = step(c, e);
                    if (n < 0 || !routable(n)) continue;
                    int nd = d + ((e & 1) == 0 ? STRAIGHT : DIAGONAL);
                    if (nd < dist[n]) {
                        dist[n] = nd;
                        queue.add(((long) nd << 32) | n);
                    }
                }
            }
        }

        /** Phase bake: each reached river cell flows to the neighbour it was reached from. */
        void bake() {
            for (int r = 0; r < riverCount; r++) {
                int c = rivers[r];
                if (!routable(c) || dist[c] == Integer.MAX_VALUE || dist[c] == 0) continue;
                bakeCell(c);
            }
        }

        void bakeCell(int c) {
            int bestDir = -1;
            long bestCost = Long.MAX_VALUE;
            for (int e = 0; e < 8; e++) {
                int n = step(c, e);
                if (n < 0 || dist[n] == Integer.MAX_VALUE || seam[n] == 2) continue;
                long cost = (long) dist[n] + ((e & 1) == 0 ? STRAIGHT : DIAGONAL);
                if (cost < bestCost) {
                    bestCost = cost;
                    bestDir = e;
                }
            }
            dir[c] = (byte) bestDir;
        }

        /**
         * Phase orient: each river with no outlet drains toward its cell of lowest orientation
         * value; that cell flows on toward its lowest neighbour.
         */
        void orient(OrientationField orientation) {
            boolean[] seen = new boolean[w * h];
            int[] comp = new int[64];
            for (int r = 0; r < riverCount; r++) {
                int start = rivers[r];
                if (seen[start] || !routable(start) || dist[start] != Integer.MAX_VALUE) continue;
                int size = 0;
                comp[size++] = start;
                seen[start] = true;
                for (int q = 0; q < size; q++) {
                    for (int e = 0; e < 8; e++) {
                        int n = step(comp[q], e);
                        if (n < 0 || seen[n] || !routable(n) || dist[n] != Integer.MAX_VALUE) continue;
                        seen[n] = true;
                        if (size == comp.length) comp = Arrays.copyOf(comp, size * 2);
                        comp[size++] = n;
                    }
                }
                // A river that never enters the region leaves nothing to store.
                boolean touches = false;
                for (int q = 0; q < size && !touches; q++) touches = inRegion(comp[q]);
                if (!touches) continue;
                int low = start;
                double lowValue = Double.MAX_VALUE;
                for (int q = 0; q < size; q++) {
                    double v = orientation.sample(centreX(comp[q]), centreZ(comp[q]));
                    if (v < lowValue) {
                        lowValue = v;
                        low = comp[q];
                    }
                }
                dist[low] = 0;
                PriorityQueue<Long> queue = new PriorityQueue<>();
                queue.add((long) low);
                run(queue);
                for (int q = 0; q < size; q++) {
                    if (comp[q] != low) bakeCell(comp[q]);
                }
                double outValue = Double.MAX_VALUE;
                for (int e = 0; e < 8; e++) {
                    int n = step(low, e);
                    if (n < 0) continue;
                    double v = orientation.sample(centreX(n), centreZ(n));
                    if (v < outValue) {
                        outValue = v;
                        dir[low] = (byte) e;
                    }
                }
            }
        }
    }
}
