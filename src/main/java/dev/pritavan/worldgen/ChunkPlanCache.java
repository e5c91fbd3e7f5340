package dev.pritavan.worldgen;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The column plans the carver worked out for a chunk, kept for the later features of the same chunk (vegetation,
 * snow clean-up) so they need not plan the columns again. Arrays hold 256 plans, index {@code (x - minX) * 16 + (z -
 * minZ)}. Bounded: past {@link #MAX_CHUNKS} entries the oldest go first, since a chunk that never reaches its last
 * step never takes its entry.
 */
public final class ChunkPlanCache {
    /** Entries kept at most; chunks in flight across all generation threads stay far below this. */
    static final int MAX_CHUNKS = 4096;

    private record Key(RiverEngine engine, int minX, int minZ) {}

    private static final ConcurrentHashMap<Key, ColumnPlan[]> PLANS = new ConcurrentHashMap<>();
    private static final ConcurrentLinkedQueue<Key> ORDER = new ConcurrentLinkedQueue<>();

    private ChunkPlanCache() {}

    /** Keep a chunk's plans (256, x-major); replaces an earlier entry of the same chunk. */
    static void put(RiverEngine engine, int minX, int minZ, ColumnPlan[] plans) {
        Key key = new Key(engine, minX, minZ);
        if (PLANS.put(key, plans) == null) ORDER.add(key);
        while (PLANS.size() > MAX_CHUNKS) {
            Key oldest = ORDER.poll();
            if (oldest == null) break;
            PLANS.remove(oldest);
        }
    }

    /** The chunk's plans, or null when none are kept; the entry stays. */
    public static ColumnPlan[] get(RiverEngine engine, int minX, int minZ) {
        return PLANS.get(new Key(engine, minX, minZ));
    }

    /** The chunk's plans, or null when none are kept; the entry is removed (the chunk's last reader). */
    public static ColumnPlan[] take(RiverEngine engine, int minX, int minZ) {
        Key key = new Key(engine, minX, minZ);
        ColumnPlan[] plans = PLANS.remove(key);
        if (plans != null) ORDER.remove(key);
        return plans;
    }

    /** A copy of every kept array, for the memory report. */
    public static Iterable<ColumnPlan[]> snapshot() {
        return new ArrayList<>(PLANS.values());
    }

    /** Drop every entry (server stop). */
    static void clear() {
        PLANS.clear();
        ORDER.clear();
    }

    /** Keys of one engine are dropped when that engine goes away. */
    static void forget(RiverEngine engine) {
        List<Key> gone = new ArrayList<>();
        for (Key key : PLANS.keySet()) {
            if (key.engine() == engine) gone.add(key);
        }
        for (Key key : gone) {
            PLANS.remove(key);
            ORDER.remove(key);
        }
    }
}
