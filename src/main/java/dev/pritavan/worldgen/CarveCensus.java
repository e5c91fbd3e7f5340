package dev.pritavan.worldgen;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Process-wide count of chunks the carver has run on; the chunk-stall watch reads it as its progress signal.
 */
public final class CarveCensus {
    private static final AtomicLong CHUNKS = new AtomicLong();

    private CarveCensus() {}

    /** Counts one carved chunk; called by the carver once per chunk it runs on. */
    static void noteChunk() {
        CHUNKS.incrementAndGet();
    }

    /** Chunks carved since the process started. */
    public static long chunks() {
        return CHUNKS.get();
    }
}
