package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.StreamsConfigFabric;

import net.minecraft.class_10255;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps boats afloat on flowing water: the "under flowing water" status is
 * dropped so the boat takes its floating branch, and each tick the boat is
 * steered toward the stream surface sampled beneath it.
 *
 * Guarded by {@code boatsFloatOnFlowingWater} — off returns to vanilla boats.
 */
@Mixin(class_10255.class)
public abstract class BoatMixin {

    // Height band above the lowest water column in the boat's footprint within
    // which columns still count as the surface the boat rides on.
    private static final double PRITAVAN$MAX_FLOAT_STEP = 1.25;

    /**
     * Runs at RETURN so vanilla decides first; only the one status value is rewritten to null, and
     * every other result passes through unchanged.
     */
    @Inject(method = "isUnderwater", at = @At("RETURN"), cancellable = true)
    private void pritavan$floatOnFlowingWater(final CallbackInfoReturnable<class_10255.class_1691> cir) {
        if (StreamsConfigFabric.boatsFloatOnFlowingWater() && cir.getReturnValue() == class_10255.class_1691.field_7716) {
            cir.setReturnValue(null);
        }
    }

    /**
     * At TAIL the vertical velocity set here overrides whatever vanilla's float step chose this
     * tick.
     */
    @Inject(method = "floatBoat", at = @At("TAIL"))
    private void pritavan$rideTheSurface(final CallbackInfo ci) {
        if (!StreamsConfigFabric.boatsFloatOnFlowingWater()) {
            return;
        }

        final class_10255 self = (class_10255) (Object) this;
        final double surface = pritavan$streamSurface(self);

        // No flowing water beneath: leave the vanilla float behaviour alone.
        if (Double.isInfinite(surface)) {
            return;
        }

        // Target puts the boat's bottom 0.1 above surface minus its height.
        final double target = surface - self.method_17682() + 0.1;
        final double y = self.method_23318();
        final class_243 v = self.method_18798();

        // The band is ±0.05 around the target and horizontal velocity is kept. Example: target
        // 63.4 and y 63.0 gives min(0.15, 0.16) = 0.15 upward; y 63.3 gives 0.04.
        if (y < target - 0.05) {
            // Below the band: rise toward the target, capped per tick.
            self.method_18800(v.field_1352, Math.min(0.15, (target - y) * 0.4), v.field_1350);
        } else if (y <= target + 0.05) {
            // Inside the band: hold the height by zeroing vertical velocity.
            self.method_18800(v.field_1352, 0.0, v.field_1350);
        }
        // Above the band: gravity brings the boat back down.
    }

    /**
     * The water-surface height beneath the boat, sampled across its footprint:
     * the top water surface of each column, then the highest of those within
     * {@code PRITAVAN$MAX_FLOAT_STEP} of the lowest. Negative infinity
     * when no water is found or none of it is flowing.
     */
    private static double pritavan$streamSurface(final class_10255 self) {
        final class_238 bb = self.method_5829();
        // Floor of the minimum and ceiling of the maximum bound every block the box touches; the
        // maximum is exclusive, so no column beyond the box is scanned.
        final int x0 = class_3532.method_15357(bb.field_1323);
        final int x1 = class_3532.method_15384(bb.field_1320);
        final int z0 = class_3532.method_15357(bb.field_1321);
        final int z1 = class_3532.method_15384(bb.field_1324);
        // The scan starts one block above the box top and ends one below its bottom, so water just
        // under or around the hull is found.
        final int yTop = class_3532.method_15384(bb.field_1325) + 1;
        final int yBot = class_3532.method_15357(bb.field_1322) - 1;

        // One entry per footprint column; flowingPresent records whether any
        // sampled column is non-source water.
        boolean flowingPresent = false;
        final class_2338.class_2339 p = new class_2338.class_2339();
        // Each column adds at most one entry because of the break below, so the array cannot
        // overflow.
        final double[] columns = new double[(x1 - x0) * (z1 - z0)];
        int nCols = 0;

        for (int x = x0; x < x1; x++) {
            for (int z = z0; z < z1; z++) {
                // Scanning top-down makes the first water hit the column's upper surface.
                for (int y = yTop; y >= yBot; y--) {
                    final class_3610 fs = self.method_73183().method_8316(p.method_10103(x, y, z));

                    // Any fluid in the water tag counts; air and other fluids are skipped.
                    if (fs.method_15769() || !fs.method_15767(class_3486.field_15517)) {
                        continue;
                    }

                    // One non-source column anywhere in the footprint is enough to enable the
                    // correction.
                    if (!fs.method_15771()) {
                        flowingPresent = true;
                    }

                    // Block y plus the fluid's height in that block, e.g. y 63 with height 0.875
                    // gives 63.875.
                    columns[nCols++] = y + fs.method_15763(self.method_73183(), p);
                    break;
                }
            }
        }

        // Source-only water or no water at all yields negative infinity, which the caller reads as
        // leave vanilla alone.
        if (!flowingPresent || nCols == 0) {
            return Double.NEGATIVE_INFINITY;
        }

        double lowest = Double.POSITIVE_INFINITY;

        for (int i = 0; i < nCols; i++) {
            lowest = Math.min(lowest, columns[i]);
        }

        double surface = Double.NEGATIVE_INFINITY;

        for (int i = 0; i < nCols; i++) {
            // Example: columns 62.9, 63.9 and 64.5 give lowest 62.9 and a limit of 64.15, so 63.9
            // is chosen and 64.5 is ignored as a step up.
            if (columns[i] <= lowest + PRITAVAN$MAX_FLOAT_STEP) {
                surface = Math.max(surface, columns[i]);
            }
        }

        return surface;
    }
}
