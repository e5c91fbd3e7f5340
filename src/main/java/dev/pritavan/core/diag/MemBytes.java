package dev.pritavan.core.diag;

/**
 * Estimated heap sizes for the memory report: a 12-byte object header, 4-byte references and
 * 8-byte alignment, as on a 64-bit JVM with compressed pointers.
 */
public final class MemBytes {
    private static final long HEADER = 12L;
    private static final long ARRAY_HEADER = 16L;

    private MemBytes() {}

    /** Size of an object whose fields take {@code fieldBytes}: header plus fields, aligned. */
    public static long object(int fieldBytes) {
        return align(HEADER + fieldBytes);
    }

    /** Size of an array of {@code length} elements of {@code elemBytes} each. */
    public static long array(long length, int elemBytes) {
        return align(ARRAY_HEADER + length * elemBytes);
    }

    /** Size of a hash map's bucket table for {@code entries} entries at the default load factor. */
    public static long hashMapNodes(long entries) {
        long table = Long.highestOneBit(Math.max(1L, (long) Math.ceil(entries / 0.75)) * 2 - 1);
        return array(Math.max(16L, table), 4) + object(36);
    }

    private static long align(long bytes) {
        return (bytes + 7L) & ~7L;
    }
}
