package dev.pritavan.flow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-side store of flow underlays: per-chunk flow bytes, in the flow-grid format, that the
 * optional terrain bridge derives from that terrain's own rivers. {@link StreamFlowGrid} reads a
 * chunk's underlay where the chunk's grid gives no current.
 */
public final class RTFFlowUnderlay {

    private static final Map<Long, byte[]> CLIENT = new ConcurrentHashMap<>();
    private static final Map<Long, byte[]> SERVER = new ConcurrentHashMap<>();

    private RTFFlowUnderlay() {}

    /** Whether the given side holds an underlay for the chunk. */
    public static boolean has(boolean clientSide, int cx, int cz) {
        return side(clientSide).containsKey(key(cx, cz));
    }

    /** Stores the chunk's underlay for the given side. */
    public static void put(boolean clientSide, int cx, int cz, byte[] bytes) {
        side(clientSide).put(key(cx, cz), bytes);
    }

    /** The chunk's underlay on the given side, or null. */
    static byte[] get(boolean clientSide, int cx, int cz) {
        Map<Long, byte[]> side = side(clientSide);
        // Nothing is stored while no underlay source is present, so the common case skips the
        // key boxing.
        return side.isEmpty() ? null : side.get(key(cx, cz));
    }

    private static Map<Long, byte[]> side(boolean clientSide) {
        return clientSide ? CLIENT : SERVER;
    }

    private static long key(int cx, int cz) {
        return (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
