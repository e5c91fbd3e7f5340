package dev.pritavan.fabric.client;

import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.FlowRemeshQueue;

import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Client side of the baked-flow feed: stores each pushed chunk grid and, when it changed, queues
 * the chunk for remesh. The queue is drained once per tick; sections without any fluid are skipped.
 */
public final class ClientFlowHook {

    private ClientFlowHook() {}

    public static void store(int cx, int cz, byte[] grid) {
        // A grid is queued for remesh only when ClientFlowGrids.put reports a change, so repeated
        // identical pushes cost nothing.
        if (ClientFlowGrids.put(cx, cz, grid)) FlowRemeshQueue.enqueue(cx, cz);
    }

    /** Marks every fluid-holding section of the queued chunks for re-render. */
    public static void drainTick() {
        class_310 mc = class_310.method_1551();
        class_638 lvl = mc.field_1687;
        // With no level there is nothing to mark, and clearing keeps queued coordinates from being
        // applied to the next level.
        if (lvl == null) { FlowRemeshQueue.clear(); return; }
        FlowRemeshQueue.drain((cx, cz) -> {
            class_2818 chunk = lvl.method_2935().method_12126(cx, cz, false);
            // A null result skips this chunk for the current drain.
            if (chunk == null) return;
            class_2826[] secs = chunk.method_12006();
            for (int i = 0; i < secs.length; i++) {
                if (secs[i].method_38292()) continue;
                if (secs[i].method_19523(st -> !st.method_26227().method_15769())) {
                    // The shift by 4 is a floor division by 16, so entry i maps to (base >> 4) +
                    // i; a base of -64 gives -4 for i = 0.
                    mc.field_1769.method_8571(cx, (lvl.method_31607() >> 4) + i, cz);
                }
            }
        });
    }
}
