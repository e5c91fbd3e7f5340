package dev.pritavan.client;

import net.minecraft.class_310;

/**
 * Debug-only client entry: runs {@link StreamTint#debugMap} on the client thread.
 */
public final class ClientTintDebug {
    private ClientTintDebug() {}

    /**
     * Hands debugMap to the client instance's executor instead of calling it on the caller's
     * thread.
     */
    public static void run() {
        class_310.method_1551().execute(StreamTint::debugMap);
    }
}
