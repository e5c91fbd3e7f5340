/*
 * Runs at the end of each item tick and slows items riding stream water. An item counts as carried
 * when its block is a StreamLiquidBlock, or when vanilla water flow is enabled and StreamFlowGrid
 * gives an angle other than -1 there. Thin non-source water over a source also counts, with the
 * speed read one block lower. The grid speed sets a per-tick cap, and only horizontal velocity is
 * scaled down to it.
 */
package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.fluid.StreamLiquidBlock;
import dev.pritavan.flow.StreamFlowGrid;

import net.minecraft.class_1542;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Caps the horizontal speed of dropped items carried by stream water to the configured drift
 * speed, scaled by the local flow speed.
 */
@Mixin(class_1542.class)
public abstract class ItemEntityMixin {

    @Inject(method = "tick", at = @At("TAIL"))
    private void pritavan$streamItemDrag(CallbackInfo ci) {
        class_1542 self = (class_1542) (Object) this;
        if (!self.method_5799()) {
            return;
        }
        class_2338 bp = self.method_24515();
        class_2680 here = self.method_73183().method_8320(bp);
        // Y used for the speed lookup; it stays at the item's own block unless the thin-water case
        // below moves it down one.
        int speedY = bp.method_10264();
        boolean carried = here.method_26204() instanceof StreamLiquidBlock
                || (StreamsConfigFabric.vanillaWaterFlow()
                    && StreamFlowGrid.angleForPhysics(self.method_73183(), bp.method_10263(), bp.method_10264(),
                        bp.method_10260()) != -1);
        if (!carried) {
            class_3610 film = here.method_26227();
            class_2338 under = bp.method_10074();
            class_3610 pool = self.method_73183().method_8316(under);
            if (film.method_15767(class_3486.field_15517) && !film.method_15771()
                    && pool.method_15767(class_3486.field_15517) && pool.method_15771()) {
                speedY = under.method_10264();   // thin flowing water over a source: read the speed below
            } else {
                // Neither carried nor thin water over a source, so the velocity is left alone.
                return;
            }
        }
        double sp = StreamFlowGrid.speedForPhysics(self.method_73183(), bp.method_10263(), speedY, bp.method_10260());
        // Flow speed is per second; the cap applies per tick.
        double cap = StreamsConfigFabric.itemDriftSpeed() * sp / 20.0;
        class_243 v = self.method_18798();
        double h = Math.hypot(v.field_1352, v.field_1350);
        if (h > cap) {
            // Example: drift 1.0 and grid speed 2.0 give a cap of 0.1; velocity (0.3, y, 0.4) has
            // h 0.5, so s is 0.2 and it becomes (0.06, y, 0.08), keeping its direction.
            double s = cap / h;
            self.method_18800(v.field_1352 * s, v.field_1351, v.field_1350 * s);
        }
    }
}
