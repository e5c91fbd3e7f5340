/*
 * Pushes entities sideways along the stream current on the server. carry bails out unless the
 * entity is in a server level, method_5799 holds and its type has the DRIFTS_IN_CURRENT tag. It
 * then reads the flow angle and the physics speed at the entity's block from StreamFlowGrid and
 * moves the entity horizontally by that amount.
 */
package dev.pritavan.flow;

import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.StreamsWorldgen;

import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_3218;

/** Shared server-side current carry. */
public final class DriftingEntities {

    private DriftingEntities() {}

    /** Nudge a {@code drifts_in_current} entity touching water along the stream flow (no-op off water or away from the grid). */
    public static void carry(class_1297 self) {
        if (!(self.method_73183() instanceof class_3218) || !self.method_5799()) {
            return;
        }
        if (!driftsInCurrent(self)) {
            return;
        }

        class_2338 pos = self.method_24515();
        // -1 is the grid's result for a block with no flow direction, and it stops the push.
        byte angle = StreamFlowGrid.angleForEntityPush(self.method_73183(), pos.method_10263(), pos.method_10264(), pos.method_10260());
        if (angle == -1) {
            return;
        }

        // Example: a drift speed of 1.0 and a grid speed of 2.0 move the entity 0.1 blocks per
        // call.
        double speed = Services.PLATFORM.vesselDriftSpeed()
            * StreamFlowGrid.speedForPhysics(self.method_73183(), pos.method_10263(), pos.method_10264(), pos.method_10260()) / 20.0;
        // A zero or negative product, from either factor, skips the move entirely.
        if (speed <= 0.0) {
            return;
        }

        // The vertical component is always zero, so the current never lifts or sinks the entity.
        self.method_5784(class_1313.field_6308,
            new class_243(StreamFlowGrid.vx(angle) * speed, 0.0, StreamFlowGrid.vz(angle) * speed));
    }

    private static boolean driftsInCurrent(class_1297 self) {
        return self.method_5864().method_20210(StreamsWorldgen.DRIFTS_IN_CURRENT);
    }
}
