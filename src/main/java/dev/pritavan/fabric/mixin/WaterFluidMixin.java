package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.PritaVanFabric;
import dev.pritavan.fabric.fluid.StreamFluids;

import net.minecraft.class_3611;
import net.minecraft.class_3621;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes vanilla water report the stream fluids as the same fluid in {@code isSame}.
 */
@Mixin(class_3621.class)
public class WaterFluidMixin {
    /**
     * This only ever forces true; every other comparison falls through to vanilla's isSame.
     */
    @Inject(method = "isSame", at = @At("HEAD"), cancellable = true)
    private void pritavan$sameAsStream(class_3611 other, CallbackInfoReturnable<Boolean> cir) {
        // Until the stream fluids are registered, keep vanilla behaviour.
        if (!PritaVanFabric.streamFluidRegistered()) return;
        // The stream counts as the same fluid as water.
        if (other == StreamFluids.SOURCE || other == StreamFluids.FLOWING) {
            cir.setReturnValue(true);
        }
    }
}
