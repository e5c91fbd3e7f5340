package dev.pritavan.flow;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The flow grids the server has sent to this client, one per chunk, in the format of
 * {@link StreamFlowGrid}. Common code reads it too (on an integrated server), so it names no
 * client class; writes come from the network, reads from the client, render and server threads.
 */
public final class ClientFlowGrids {

    private static final Map<Long, byte[]> GRIDS = new ConcurrentHashMap<>();

    private ClientFlowGrids() {}

    /** Stores a chunk's grid; true when it differs from the grid held before. */
    public static boolean put(int cx, int cz, byte[] grid) {
        byte[] previous = GRIDS.put(key(cx, cz), grid);
        return previous == null || !Arrays.equals(previous, grid);
    }

    /** Drops a chunk's grid (the chunk was unloaded). */
    public static void remove(int cx, int cz) {
        GRIDS.remove(key(cx, cz));
    }

    /** Drops every grid (disconnect or level change). */
    public static void clear() {
        GRIDS.clear();
    }

    /** The chunk's grid, or null when none was received. */
    public static byte[] gridAt(int cx, int cz) {
        return GRIDS.get(key(cx, cz));
    }

    /** The flow angle of the column at a block, whatever its height; -1 where there is none. */
    public static byte angleAt(int x, int z) {
        byte[] grid = gridAt(x >> 4, z >> 4);
        return grid == null ? -1 : StreamFlowGrid.columnAngle(grid, StreamFlowGrid.column(x, z));
    }

    /** The flow speed of the column at a block; 1.0 (vanilla strength) where there is no flow. */
    public static double speedAt(int x, int z) {
        byte[] grid = gridAt(x >> 4, z >> 4);
        return grid == null ? 1.0 : StreamFlowGrid.columnSpeed(grid, StreamFlowGrid.column(x, z));
    }

    private static long key(int cx, int cz) {
        return (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
