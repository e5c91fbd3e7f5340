package dev.pritavan.flow;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Carve tiles: for each carved chunk, the flow direction, water surface and bed of every column
 * as the carver laid them, an input of the flow-grid builds. Recent tiles stay in memory; every
 * tile also goes to {@link RawFlowTileStore}, which serves the ones evicted from here.
 */
public final class RawFlowTiles {

    /**
     * One chunk's carve tile. Arrays of 256, indexed {@code (x & 15) * 16 + (z & 15)}. A column
     * the carver left dry has direction (0, 0) and surface and bed {@link #NO_WATER}.
     */
    public record Tile(float[] dirX, float[] dirZ, int[] surfaceY, int[] bedY) {
        /** Surface value of a column without carved water. */
        public static final int NO_WATER = Integer.MIN_VALUE;

        /** Estimated heap size of one tile. */
        static final long BYTES = 16 + 4 * 16 + 256L * (4 + 4 + 4 + 4);
    }

    /** Tiles kept in memory at most; older ones are read back from the store. */
    private static final int MAX_TILES = 4096;

    private static final Map<Long, Tile> TILES = new ConcurrentHashMap<>();
    private static final ArrayDeque<Long> ORDER = new ArrayDeque<>();

    private RawFlowTiles() {}

    /** Records a chunk's carve tile, in memory and in the store. */
    public static void put(int chunkX, int chunkZ, Tile tile) {
        long key = key(chunkX, chunkZ);
        if (TILES.put(key, tile) == null) {
            synchronized (ORDER) {
                ORDER.addLast(key);
                while (ORDER.size() > MAX_TILES) {
                    TILES.remove(ORDER.pollFirst());
                }
            }
        }
        RawFlowTileStore.record(chunkX, chunkZ, tile);
    }

    /** The chunk's carve tile, from memory or else from the store; null when it was not carved. */
    public static Tile get(int chunkX, int chunkZ) {
        Tile tile = TILES.get(key(chunkX, chunkZ));
        return tile != null ? tile : RawFlowTileStore.load(chunkX, chunkZ);
    }

    /** Drops the in-memory tiles (the world closed). */
    public static void clear() {
        synchronized (ORDER) {
            TILES.clear();
            ORDER.clear();
        }
    }

    /** Estimated heap held by the in-memory tiles. */
    public static long cacheBytes() {
        return TILES.size() * (Tile.BYTES + 48);
    }

    /** Number of tiles in memory. */
    public static int cacheEntries() {
        return TILES.size();
    }

    private static long key(int chunkX, int chunkZ) {
        return (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }
}
