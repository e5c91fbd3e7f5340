package dev.pritavan.flow;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.worldgen.RiverFlowFields;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3610;

/**
 * Per-chunk flow grids and the flow queries read from them.
 *
 * <p>A grid is {@code null} while not built, {@code byte[0]} when built with no current anywhere
 * in the chunk, and otherwise one of two forms. Columns are indexed {@code (x & 15) + (z & 15) *
 * 16}.
 * <ul>
 *   <li><b>compact</b> (256 bytes): one angle per column, read at any height at vanilla speed;
 *   <li><b>full</b> ({@code layerCount × 1536} bytes): per layer, bytes 0..255 the angle per
 *       column, 256..511 the packed speed, 512..1023 the band's lowest y and 1024..1535 its
 *       highest y, each a big-endian short per column.
 * </ul>
 * An angle byte is 0..254 over a full turn, counted from +x towards +z; -1 stands for no flow.
 * A speed is a multiplier on vanilla strength, packed in steps of 1/32 (so 1.0 is exact).
 *
 * <p>The server grids are the overworld's, built on pool threads from the engine's plans and the
 * river-flow fields. A view that is not a server level (the client level, a render region) reads
 * {@link ClientFlowGrids}; where a grid has no current, the side's {@link RTFFlowUnderlay} is read.
 */
public final class StreamFlowGrid {

    /** Bytes of one layer of a full grid. */
    static final int LAYER_BYTES = 1536;
    private static final int SPEED_OFFSET = 256;
    private static final int LO_OFFSET = 512;
    private static final int HI_OFFSET = 1024;
    /** Angle codes per full turn; code 255 is -1, no flow. */
    private static final int ANGLE_STEPS = 255;
    /** Packed speed steps per unit of speed. */
    private static final double SPEED_SCALE = 32.0;
    /**
     * Grid speed per unit of plan speed. The engine's speeds run 0..1; doubled, the flattest
     * reaches stay well below vanilla strength and the steepest run at twice it.
     */
    private static final double PLAN_SPEED_TO_GRID = 2.0;
    /** Blocks from a chunk's centre to its corners, rounded up: plans of the chunk read within it. */
    private static final double CHUNK_RADIUS = 12.0;

    private static final double[] VX = new double[256];
    private static final double[] VZ = new double[256];

    static {
        for (int code = 0; code < ANGLE_STEPS; code++) {
            double a = code * (2.0 * Math.PI / ANGLE_STEPS);
            VX[code] = Math.cos(a);
            VZ[code] = Math.sin(a);
        }
    }

    /** A cached grid, and whether it was built from incomplete inputs. */
    private record Entry(byte[] grid, boolean provisional) {}

    private static final Map<Long, Entry> CACHE = new ConcurrentHashMap<>();

    private StreamFlowGrid() {}

    // ---- Builds --------------------------------------------------------------------------

    /**
     * The chunk's complete grid: the cached one, or one built now from the engine's plans (and the
     * river-flow fields when {@code withVanilla}) and cached. Called once the plates and fields the
     * chunk reads are in memory; runs on pool threads.
     */
    public static byte[] getOrBuild(class_3218 level, RiverEngine engine, RiverFlowField.BiomeClass classifier,
            RiverFlowField.OrientationField orient, boolean withVanilla, int cx, int cz) {
        Entry e = CACHE.get(key(cx, cz));
        if (e != null && !e.provisional()) {
            return e.grid();
        }
        byte[] grid = build(engine, classifier, orient, withVanilla, cx, cz, false);
        store(cx, cz, grid, false);
        return grid;
    }

    /**
     * Builds and caches a provisional grid from what is already in memory (plans only where the
     * plates are cached, currents only where the river-flow field is), for a chunk whose inputs
     * are still missing. A complete grid is kept as it is.
     */
    public static byte[] buildProvisional(class_3218 level, RiverEngine engine, RiverFlowField.BiomeClass classifier,
            RiverFlowField.OrientationField orient, boolean withVanilla, int cx, int cz) {
        Entry e = CACHE.get(key(cx, cz));
        if (e != null && !e.provisional()) {
            return e.grid();
        }
        byte[] grid = build(engine, classifier, orient, withVanilla, cx, cz, true);
        store(cx, cz, grid, true);
        return peek(cx, cz);
    }

    /** Whether a planned column carries a current: in a channel, with a direction and a speed. */
    public static boolean carriesFlow(ColumnPlan plan) {
        return plan != ColumnPlan.NONE && plan.inChannel() && plan.speed() > 0.0
                && Math.hypot(plan.fluidFlowDirX(), plan.fluidFlowDirZ()) > 1.0e-6;
    }

    /**
     * One chunk's grid. Layer 0 holds the stream plans, banded from bed to water surface (the
     * carve tile's where the carver left one); layer 1 the river-flow field's currents, read at
     * any height, in columns without a stream.
     */
    private static byte[] build(RiverEngine engine, RiverFlowField.BiomeClass classifier,
            RiverFlowField.OrientationField orient, boolean withVanilla, int cx, int cz, boolean inMemoryOnly) {
        int x0 = cx << 4;
        int z0 = cz << 4;
        boolean plans = !inMemoryOnly || engine.platesReadyNear(x0 + 8.0, z0 + 8.0, CHUNK_RADIUS);
        RawFlowTiles.Tile tile = RawFlowTiles.get(cx, cz);
        Layer stream = new Layer(true);
        Layer river = new Layer(false);
        for (int dz = 0; dz < 16; dz++) {
            for (int dx = 0; dx < 16; dx++) {
                int col = dx + dz * 16;
                int x = x0 + dx;
                int z = z0 + dz;
                ColumnPlan plan = plans ? engine.plan(x, z) : ColumnPlan.NONE;
                if (carriesFlow(plan)) {
                    int t = dx * 16 + dz;
                    boolean carved = tile != null && tile.surfaceY()[t] != RawFlowTiles.Tile.NO_WATER;
                    stream.set(col, angleCode(plan.fluidFlowDirX(), plan.fluidFlowDirZ()),
                            plan.speed() * PLAN_SPEED_TO_GRID,
                            carved ? tile.bedY()[t] : plan.bedY(),
                            carved ? tile.surfaceY()[t] : plan.waterSurfaceY());
                } else if (withVanilla) {
                    // Reads the cached field only; NaN where it has no current or is not built.
                    double rad = RiverFlowFields.flowRadAt(classifier, orient, x, z);
                    if (!Double.isNaN(rad)) {
                        river.set(col, angleCode(Math.cos(rad), Math.sin(rad)), 1.0, 0, 0);
                    }
                }
            }
        }
        return encode(List.of(stream, river));
    }

    // ---- Cache ---------------------------------------------------------------------------

    /** The cached grid of a chunk, provisional or complete, without building; null when none. */
    public static byte[] peek(int cx, int cz) {
        Entry e = CACHE.get(key(cx, cz));
        return e == null ? null : e.grid();
    }

    /** True when the chunk's cached grid is provisional. */
    public static boolean isIncomplete(int cx, int cz) {
        Entry e = CACHE.get(key(cx, cz));
        return e != null && e.provisional();
    }

    /** Caches a chunk's grid. A provisional grid never replaces a complete one. */
    static void store(int cx, int cz, byte[] grid, boolean provisional) {
        CACHE.compute(key(cx, cz), (k, old) ->
                provisional && old != null && !old.provisional() ? old : new Entry(grid, provisional));
    }

    /**
     * Drops the cached grids of every chunk that overlaps the square of {@code sizeBlocks} blocks
     * from block {@code (blockX0, blockZ0)}, so they are built again from the new river field.
     */
    public static void invalidateArea(int blockX0, int blockZ0, int sizeBlocks) {
        int cx0 = blockX0 >> 4;
        int cz0 = blockZ0 >> 4;
        int cx1 = (blockX0 + sizeBlocks - 1) >> 4;
        int cz1 = (blockZ0 + sizeBlocks - 1) >> 4;
        CACHE.keySet().removeIf(k -> {
            int cx = (int) (k >> 32);
            int cz = (int) (long) k;
            return cx >= cx0 && cx <= cx1 && cz >= cz0 && cz <= cz1;
        });
    }

    /** Drops every cached grid (the world closed). */
    public static void clear() {
        CACHE.clear();
    }

    /** Estimated heap held by the cached grids. */
    public static long cacheBytes() {
        long bytes = 0;
        for (Entry e : CACHE.values()) {
            // Array header and contents, the entry record and the map node with its boxed key.
            bytes += 16 + e.grid().length + 16 + 48;
        }
        return bytes;
    }

    /** Number of cached chunk grids. */
    public static int cacheEntries() {
        return CACHE.size();
    }

    // ---- Encoding ------------------------------------------------------------------------

    /** One layer being built: per column an angle, a speed and a band. */
    static final class Layer {
        final byte[] angle = new byte[256];
        final double[] speed = new double[256];
        final int[] lo = new int[256];
        final int[] hi = new int[256];
        /** False for a layer read at any height at vanilla speed. */
        final boolean banded;

        Layer(boolean banded) {
            this.banded = banded;
            Arrays.fill(angle, (byte) -1);
        }

        void set(int column, byte angleCode, double speedValue, int bandLo, int bandHi) {
            angle[column] = angleCode;
            speed[column] = speedValue;
            lo[column] = bandLo;
            hi[column] = bandHi;
        }

        boolean flows() {
            for (byte a : angle) {
                if (a != -1) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Encodes the layers that carry any flow: {@code byte[0]} when none does, the compact form when
     * the only one is unbanded, the full form otherwise.
     */
    static byte[] encode(List<Layer> layers) {
        List<Layer> flowing = layers.stream().filter(Layer::flows).toList();
        if (flowing.isEmpty()) {
            return new byte[0];
        }
        if (flowing.size() == 1 && !flowing.get(0).banded) {
            return flowing.get(0).angle.clone();
        }
        byte[] grid = new byte[flowing.size() * LAYER_BYTES];
        for (int i = 0; i < flowing.size(); i++) {
            Layer l = flowing.get(i);
            int base = i * LAYER_BYTES;
            System.arraycopy(l.angle, 0, grid, base, 256);
            for (int c = 0; c < 256; c++) {
                if (l.angle[c] == -1) {
                    continue;
                }
                grid[base + SPEED_OFFSET + c] = l.banded ? packSpeed(l.speed[c]) : packSpeed(1.0);
                putShort(grid, base + LO_OFFSET + 2 * c, l.banded ? l.lo[c] : Short.MIN_VALUE);
                putShort(grid, base + HI_OFFSET + 2 * c, l.banded ? l.hi[c] : Short.MAX_VALUE);
            }
        }
        return grid;
    }

    /** The angle code of a direction, or -1 when it has no length. */
    static byte angleCode(double dx, double dz) {
        if (dx * dx + dz * dz < 1.0e-12) {
            return -1;
        }
        double turn = Math.atan2(dz, dx) / (2.0 * Math.PI);
        return (byte) Math.floorMod(Math.round(turn * ANGLE_STEPS), ANGLE_STEPS);
    }

    /** A speed packed into a byte; a flowing column keeps at least the smallest step. */
    static byte packSpeed(double speed) {
        return (byte) Math.max(1, Math.min(255, Math.round(speed * SPEED_SCALE)));
    }

    private static void putShort(byte[] grid, int at, int value) {
        int v = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, value));
        grid[at] = (byte) (v >> 8);
        grid[at + 1] = (byte) v;
    }

    private static int getShort(byte[] grid, int at) {
        return (short) ((grid[at] << 8) | (grid[at + 1] & 0xFF));
    }

    // ---- Decoders ------------------------------------------------------------------------

    /** Number of layers: 0 for an empty grid, 1 for a compact one. */
    public static int layerCount(byte[] grid) {
        if (grid.length == 0) {
            return 0;
        }
        return grid.length < LAYER_BYTES ? 1 : grid.length / LAYER_BYTES;
    }

    /** The speed a packed speed byte stands for. */
    public static double unpackSpeed(byte b) {
        return (b & 0xFF) / SPEED_SCALE;
    }

    /** Lowest y of a layer's band at a column; unbounded in a compact grid. */
    public static int bandLo(byte[] grid, int layer, int column) {
        return grid.length < LAYER_BYTES ? Integer.MIN_VALUE
                : getShort(grid, layer * LAYER_BYTES + LO_OFFSET + 2 * column);
    }

    /** Highest y of a layer's band at a column; unbounded in a compact grid. */
    public static int bandHi(byte[] grid, int layer, int column) {
        return grid.length < LAYER_BYTES ? Integer.MAX_VALUE
                : getShort(grid, layer * LAYER_BYTES + HI_OFFSET + 2 * column);
    }

    /** The first layer with flow at the column whose band holds {@code y}; -1 when none. */
    public static int layerAt(byte[] grid, int column, int y) {
        if (grid.length == 0) {
            return -1;
        }
        if (grid.length < LAYER_BYTES) {
            return grid[column] == -1 ? -1 : 0;
        }
        for (int layer = 0; layer < grid.length / LAYER_BYTES; layer++) {
            if (grid[layer * LAYER_BYTES + column] != -1
                    && y >= bandLo(grid, layer, column) && y <= bandHi(grid, layer, column)) {
                return layer;
            }
        }
        return -1;
    }

    /** Layer 0's speed at the column of a block; 1.0 in a compact grid. */
    public static double speedOf(byte[] grid, int x, int z) {
        return grid.length < LAYER_BYTES ? 1.0 : unpackSpeed(grid[SPEED_OFFSET + column(x, z)]);
    }

    /** Grid column of a block. */
    static int column(int x, int z) {
        return (x & 15) + (z & 15) * 16;
    }

    /** The angle of the first layer with flow at a column, whatever its band; -1 when none. */
    static byte columnAngle(byte[] grid, int column) {
        for (int layer = 0; layer < layerCount(grid); layer++) {
            byte a = grid[(grid.length < LAYER_BYTES ? 0 : layer * LAYER_BYTES) + column];
            if (a != -1) {
                return a;
            }
        }
        return -1;
    }

    /** The speed of the first layer with flow at a column; 1.0 where there is none. */
    static double columnSpeed(byte[] grid, int column) {
        if (grid.length < LAYER_BYTES) {
            return 1.0;
        }
        for (int layer = 0; layer < grid.length / LAYER_BYTES; layer++) {
            if (grid[layer * LAYER_BYTES + column] != -1) {
                return unpackSpeed(grid[layer * LAYER_BYTES + SPEED_OFFSET + column]);
            }
        }
        return 1.0;
    }

    // ---- Flow queries --------------------------------------------------------------------

    /** X part of the unit direction of an angle code (0 for -1). */
    public static double vx(byte angle) {
        return VX[angle & 0xFF];
    }

    /** Z part of the unit direction of an angle code (0 for -1). */
    public static double vz(byte angle) {
        return VZ[angle & 0xFF];
    }

    /** The flow angle that pushes entities at a block; -1 where there is no current. */
    public static byte angleForEntityPush(class_1922 level, int x, int y, int z) {
        return angleAt(level, x, y, z);
    }

    /**
     * The flow angle fluid physics uses at a block; -1 where there is no current. Views that are
     * not a server level read the client's grids.
     */
    public static byte angleForPhysics(class_1922 level, int x, int y, int z) {
        return angleAt(level, x, y, z);
    }

    /** The flow angle of a column at any height; -1 where the column has no current. */
    public static byte angleForPhysics(class_1922 level, int x, int z) {
        byte[] grid = gridFor(level, x >> 4, z >> 4);
        byte angle = grid == null ? -1 : columnAngle(grid, column(x, z));
        if (angle == -1) {
            byte[] underlay = RTFFlowUnderlay.get(!(level instanceof class_3218), x >> 4, z >> 4);
            angle = underlay == null ? -1 : columnAngle(underlay, column(x, z));
        }
        return angle;
    }

    /**
     * The speed multiplier of the current at a block: exactly 1.0 where there is no stream, so
     * vanilla pushing stays untouched. Reads cached grids only.
     */
    public static double speedForPhysics(class_1922 level, int x, int y, int z) {
        byte[] grid = gridFor(level, x >> 4, z >> 4);
        if (grid == null) {
            return 1.0;
        }
        int col = column(x, z);
        int layer = layerAt(grid, col, y);
        return layer < 0 || grid.length < LAYER_BYTES ? 1.0
                : unpackSpeed(grid[layer * LAYER_BYTES + SPEED_OFFSET + col]);
    }

    /**
     * The flow vector that replaces vanilla's for water with a grid angle: the angle's direction
     * scaled by the speed, keeping vanilla's vertical part (falling water still pulls down).
     */
    public static class_243 imposedFlow(class_1922 world, class_2338 pos, class_3610 state, byte angle,
            double speed, class_243 original) {
        return new class_243(vx(angle) * speed, original.field_1351, vz(angle) * speed);
    }

    /** Diagnostic: whether a current acts on fluid at the block. */
    public static boolean streamCurrentAt(class_3218 level, int x, int y, int z) {
        return angleForEntityPush(level, x, y, z) != -1
                && !level.method_8316(new class_2338(x, y, z)).method_15769();
    }

    private static byte angleAt(class_1922 level, int x, int y, int z) {
        int col = column(x, z);
        byte[] grid = gridFor(level, x >> 4, z >> 4);
        int layer = grid == null ? -1 : layerAt(grid, col, y);
        if (layer >= 0) {
            return grid[(grid.length < LAYER_BYTES ? 0 : layer * LAYER_BYTES) + col];
        }
        byte[] underlay = RTFFlowUnderlay.get(!(level instanceof class_3218), x >> 4, z >> 4);
        if (underlay == null || (layer = layerAt(underlay, col, y)) < 0) {
            return -1;
        }
        return underlay[(underlay.length < LAYER_BYTES ? 0 : layer * LAYER_BYTES) + col];
    }

    /** The grid a view reads: the overworld's server grids, or the client's for any other view. */
    private static byte[] gridFor(class_1922 level, int cx, int cz) {
        if (level instanceof class_3218 server) {
            return server.method_27983().equals(class_1937.field_25179) ? peek(cx, cz) : null;
        }
        return ClientFlowGrids.gridAt(cx, cz);
    }

    private static long key(int cx, int cz) {
        return (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
