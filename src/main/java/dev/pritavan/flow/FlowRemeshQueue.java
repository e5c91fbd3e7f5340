package dev.pritavan.flow;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Chunks whose flow changed on the client and must be remeshed. Each chunk is queued once until
 * the next drain; enqueuing is safe from any thread, draining happens on the client thread.
 */
public final class FlowRemeshQueue {

    /** Receives each drained chunk. */
    @FunctionalInterface
    public interface ChunkSink {
        void accept(int chunkX, int chunkZ);
    }

    private static final ConcurrentLinkedQueue<Long> QUEUE = new ConcurrentLinkedQueue<>();
    private static final Set<Long> QUEUED = ConcurrentHashMap.newKeySet();

    private FlowRemeshQueue() {}

    /** Queues a chunk for remesh, unless it is already waiting. */
    public static void enqueue(int cx, int cz) {
        Long key = key(cx, cz);
        if (QUEUED.add(key)) {
            QUEUE.add(key);
        }
    }

    /** Drops every queued chunk. */
    public static void clear() {
        QUEUE.clear();
        QUEUED.clear();
    }

    /** Hands every queued chunk to {@code sink}, in queue order, and empties the queue. */
    public static void drain(ChunkSink sink) {
        Long key;
        while ((key = QUEUE.poll()) != null) {
            // Removed before the sink runs, so a chunk queued again meanwhile is kept for the
            // next drain.
            QUEUED.remove(key);
            sink.accept((int) (key >> 32), (int) (long) key);
        }
    }

    private static Long key(int cx, int cz) {
        return (((long) cx) << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
