package dev.pritavan.flow;

import dev.pritavan.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The carve tiles on disk, in a folder under the world folder, one file per region of 32 x 32
 * chunks. New tiles wait in memory until {@link #flushAsync} writes their regions on a background
 * thread; regions read back are kept in a small cache.
 */
public final class RawFlowTileStore {

    private static final int FILE_MAGIC = 0x53525446; // "SRTF"
    /** Changing this makes every stored file unreadable, so carve tiles are simply absent. */
    private static final int FORMAT_VERSION = 1;
    /** Regions read back and kept in memory at most. */
    private static final int MAX_LOADED_REGIONS = 16;

    private static volatile Path storeDir;
    /** Tiles recorded since the last flush, by region key, then chunk key. */
    private static final Map<Long, Map<Long, RawFlowTiles.Tile>> PENDING = new ConcurrentHashMap<>();
    /** Regions handed to the writer and not yet on disk. */
    private static final Map<Long, Map<Long, RawFlowTiles.Tile>> FLUSHING = new ConcurrentHashMap<>();
    /** Regions read back from disk (or found absent), least recently used first. */
    private static final LinkedHashMap<Long, Map<Long, RawFlowTiles.Tile>> LOADED =
            new LinkedHashMap<>(32, 0.75f, true);
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "PritaVan flow-tile writer");
        t.setDaemon(true);
        return t;
    });

    private RawFlowTileStore() {}

    /**
     * Binds the store to a folder (null unbinds it). Tiles still waiting are first written to the
     * folder bound before, so closing a world with {@code initStore(null)} keeps them.
     */
    public static void initStore(Path tilesFolder) {
        Future<?> last = flushAsync();
        if (last != null) {
            try {
                last.get();
            } catch (Exception e) {
                Constants.LOG.debug("Flow-tile flush before rebinding failed: {}", e.toString());
            }
        }
        PENDING.clear();
        FLUSHING.clear();
        synchronized (LOADED) {
            LOADED.clear();
        }
        storeDir = tilesFolder;
    }

    /** Queues a chunk's tile for the next flush. A no-op while the store is unbound. */
    static void record(int chunkX, int chunkZ, RawFlowTiles.Tile tile) {
        if (storeDir == null) {
            return;
        }
        PENDING.computeIfAbsent(regionKey(chunkX, chunkZ), k -> new ConcurrentHashMap<>())
                .put(chunkKey(chunkX, chunkZ), tile);
    }

    /** A chunk's tile from the waiting tiles or the disk, or null when none was stored. */
    static RawFlowTiles.Tile load(int chunkX, int chunkZ) {
        Path dir = storeDir;
        if (dir == null) {
            return null;
        }
        long region = regionKey(chunkX, chunkZ);
        long chunk = chunkKey(chunkX, chunkZ);
        Map<Long, RawFlowTiles.Tile> tiles = PENDING.get(region);
        RawFlowTiles.Tile tile = tiles == null ? null : tiles.get(chunk);
        if (tile == null && (tiles = FLUSHING.get(region)) != null) {
            tile = tiles.get(chunk);
        }
        if (tile != null) {
            return tile;
        }
        synchronized (LOADED) {
            tiles = LOADED.get(region);
        }
        if (tiles == null) {
            tiles = readRegion(dir, (int) (region >> 32), (int) region);
            cacheLoaded(region, tiles);
        }
        return tiles.get(chunk);
    }

    /**
     * Hands every region with waiting tiles to the background writer, which merges them into the
     * region's file. Returns the writer's task, or null when nothing was waiting.
     */
    public static Future<?> flushAsync() {
        Path dir = storeDir;
        if (dir == null || PENDING.isEmpty()) {
            return null;
        }
        Map<Long, Map<Long, RawFlowTiles.Tile>> batch = new HashMap<>();
        for (Long region : PENDING.keySet()) {
            Map<Long, RawFlowTiles.Tile> tiles = PENDING.remove(region);
            if (tiles != null) {
                // Visible to load() until the file holds them.
                FLUSHING.put(region, tiles);
                batch.put(region, tiles);
            }
        }
        return WRITER.submit(() -> {
            for (Map.Entry<Long, Map<Long, RawFlowTiles.Tile>> e : batch.entrySet()) {
                long region = e.getKey();
                int rx = (int) (region >> 32);
                int rz = (int) region;
                Map<Long, RawFlowTiles.Tile> merged = new HashMap<>(readRegion(dir, rx, rz));
                merged.putAll(e.getValue());
                writeRegion(dir, rx, rz, merged);
                cacheLoaded(region, merged);
                FLUSHING.remove(region, e.getValue());
            }
        });
    }

    /** {@code [regions, tiles, bytes]} held in memory: waiting, being written and read back. */
    public static long[] memoryStats() {
        long regions = 0;
        long tiles = 0;
        for (Map<Long, RawFlowTiles.Tile> m : PENDING.values()) {
            regions++;
            tiles += m.size();
        }
        for (Map<Long, RawFlowTiles.Tile> m : FLUSHING.values()) {
            regions++;
            tiles += m.size();
        }
        synchronized (LOADED) {
            for (Map<Long, RawFlowTiles.Tile> m : LOADED.values()) {
                regions++;
                tiles += m.size();
            }
        }
        return new long[]{regions, tiles, tiles * (RawFlowTiles.Tile.BYTES + 48)};
    }

    private static void cacheLoaded(long region, Map<Long, RawFlowTiles.Tile> tiles) {
        synchronized (LOADED) {
            LOADED.put(region, tiles);
            while (LOADED.size() > MAX_LOADED_REGIONS) {
                LOADED.remove(LOADED.keySet().iterator().next());
            }
        }
    }

    private static Path regionFile(Path dir, int rx, int rz) {
        return dir.resolve("t." + rx + "." + rz + ".srt");
    }

    /** A region's tiles from its file; empty when the file is missing, foreign or unreadable. */
    private static Map<Long, RawFlowTiles.Tile> readRegion(Path dir, int rx, int rz) {
        Path file = regionFile(dir, rx, rz);
        Map<Long, RawFlowTiles.Tile> tiles = new HashMap<>();
        if (!Files.isRegularFile(file)) {
            return tiles;
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readInt() != FILE_MAGIC || in.readInt() != FORMAT_VERSION) {
                return tiles;
            }
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int chunkX = in.readInt();
                int chunkZ = in.readInt();
                float[] dirX = new float[256];
                float[] dirZ = new float[256];
                int[] surfaceY = new int[256];
                int[] bedY = new int[256];
                for (int c = 0; c < 256; c++) {
                    dirX[c] = in.readFloat();
                    dirZ[c] = in.readFloat();
                    surfaceY[c] = in.readInt();
                    bedY[c] = in.readInt();
                }
                tiles.put(chunkKey(chunkX, chunkZ), new RawFlowTiles.Tile(dirX, dirZ, surfaceY, bedY));
            }
        } catch (IOException | RuntimeException e) {
            Constants.LOG.debug("Flow-tile region ({}, {}) unreadable: {}", rx, rz, e.toString());
            tiles.clear();
        }
        return tiles;
    }

    /** Writes a region's tiles under a .tmp name, then moves the file over the old one. */
    private static void writeRegion(Path dir, int rx, int rz, Map<Long, RawFlowTiles.Tile> tiles) {
        try {
            Files.createDirectories(dir);
            Path file = regionFile(dir, rx, rz);
            Path tmp = dir.resolve(file.getFileName() + ".tmp");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                    new GZIPOutputStream(Files.newOutputStream(tmp))))) {
                out.writeInt(FILE_MAGIC);
                out.writeInt(FORMAT_VERSION);
                out.writeInt(tiles.size());
                for (Map.Entry<Long, RawFlowTiles.Tile> e : tiles.entrySet()) {
                    out.writeInt((int) (e.getKey() >> 32));
                    out.writeInt((int) (long) e.getKey());
                    RawFlowTiles.Tile t = e.getValue();
                    for (int c = 0; c < 256; c++) {
                        out.writeFloat(t.dirX()[c]);
                        out.writeFloat(t.dirZ()[c]);
                        out.writeInt(t.surfaceY()[c]);
                        out.writeInt(t.bedY()[c]);
                    }
                }
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            Constants.LOG.warn("Flow-tile region ({}, {}) could not be saved: {}", rx, rz, e.toString());
        }
    }

    private static long regionKey(int chunkX, int chunkZ) {
        return chunkKey(chunkX >> 5, chunkZ >> 5);
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return (((long) chunkX) << 32) ^ (chunkZ & 0xFFFFFFFFL);
    }
}
