package dev.pritavan.flow;

import dev.pritavan.worldgen.compat.RTFBridge;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2818;

/**
 * Client-side sweep that fills the {@link RTFFlowUnderlay} for chunks around the player.
 *
 * <p>Every {@code PERIOD_TICKS} ticks in the overworld, each chunk within {@code RADIUS_CHUNKS}
 * that has no underlay yet is read from the chunk manager; when {@link RTFBridge} yields an
 * underlay for it, the underlay is stored and the chunk is queued on {@link FlowRemeshQueue}.
 */
public final class RTFFlowClientSweep {

    private RTFFlowClientSweep() {}

    private static final int PERIOD_TICKS = 20;
    private static final int RADIUS_CHUNKS = 8;

    private static int tick = 0;

    public static void onClientTick(class_1937 level, class_2338 playerPos) {
        if (level == null || playerPos == null) {
            return;
        }
        // The counter advances in every dimension, before the dimension check, so sweeps stay 20
        // ticks apart.
        if (++tick % PERIOD_TICKS != 0) {
            return;
        }
        if (!level.method_27983().equals(class_1937.field_25179) || !RTFBridge.available()) {
            return;
        }

        final int pcx = playerPos.method_10263() >> 4;
        final int pcz = playerPos.method_10260() >> 4;

        // Covers 17 × 17 = 289 chunks centred on the player's chunk.
        for (int dz = -RADIUS_CHUNKS; dz <= RADIUS_CHUNKS; dz++) {
            for (int dx = -RADIUS_CHUNKS; dx <= RADIUS_CHUNKS; dx++) {
                final int cx = pcx + dx;
                final int cz = pcz + dz;
                // Chunks that already have an underlay are skipped, so each one is stored and
                // remeshed once.
                if (RTFFlowUnderlay.has(true, cx, cz)) {
                    continue;
                }

                final class_2818 chunk = level.method_8398().method_12126(cx, cz, false);
                // Chunks that are not available yet are retried on a later sweep.
                if (chunk == null) {
                    continue;
                }
                final byte[] bytes = RTFBridge.flowUnderlay(chunk);
                // Null means no underlay for this chunk yet, and it is tried again on the next
                // sweep.
                if (bytes == null) {
                    continue;
                }

                // The underlay is stored before the chunk is queued, so the remesh can read it.
                RTFFlowUnderlay.put(true, cx, cz, bytes);
                FlowRemeshQueue.enqueue(cx, cz);
            }
        }
    }
}
