/*
 * Each wrap intercepts the Flowing Fluids calls to isSame and passes both fluids and the original
 * call to one shared helper, so the utility and simulation sites always give the same answer. The
 * first handler is static because it serves utility-class methods; the second is an instance
 * handler for the simulation methods.
 */
package dev.pritavan.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.pritavan.fabric.fluid.StreamFluids;

import net.minecraft.class_3609;
import net.minecraft.class_3611;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Flowing Fluids compatibility: in the listed utility and simulation methods,
 * any {@code isSame} comparison involving the stream fluid reads false, so
 * Flowing Fluids does not merge the stream fluid with other water.
 * require = 0: a missing target is skipped silently.
 */
@Mixin(value = class_3609.class, targets = "traben.flowing_fluids.FFFluidUtils", priority = 2000)
public abstract class FlowingFluidsPartnerMixin {
    /**
     * Target names are plain strings with remap = false, so each is looked up exactly as written,
     * and any name not found in a target class is skipped.
     */
    @WrapOperation(
            method = {
                "removeAmountFromFluidAtPosWithRemainder",
                "addAmountToFluidAtPosWithRemainder",
                "canFitIntoFluid",
                "placeConnectedFluidAmountAndPlaceActionAndNotify",
                "placeConnectedFluidAmountAndPlaceActionCanIgnoreStart",
                "collectConnectedFluidAmountAndRemoveAction",
                "displaceFluids",
                "playFlowSound",
            },
            at = @At(value = "INVOKE",
                target = "Lnet/minecraft/world/level/material/Fluid;isSame(Lnet/minecraft/world/level/material/Fluid;)Z"),
            require = 0, expect = 0, remap = false)
    private static boolean pritavan$notFFsWaterInUtils(final class_3611 fluid1,
            final class_3611 fluid2,
            final Operation<Boolean> original) {
        return pritavan$partner(fluid1, fluid2, original);
    }

    // The same wrap for Flowing Fluids' tick-time simulation sites.
    @WrapOperation(
            method = {
                "randomTick",
                "flowing_fluids$checkAndFlowDown",
                "flowing_fluids$canSpreadToOptionallySameOrEmpty",
            },
            at = @At(value = "INVOKE",
                target = "Lnet/minecraft/world/level/material/Fluid;isSame(Lnet/minecraft/world/level/material/Fluid;)Z"),
            require = 0, expect = 0, remap = false)
    private boolean pritavan$notFFsWaterInSim(final class_3611 fluid1,
            final class_3611 fluid2,
            final Operation<Boolean> original) {
        // Same verdict as the utility wrap, through the shared helper.
        return pritavan$partner(fluid1, fluid2, original);
    }

    private static boolean pritavan$partner(final class_3611 fluid1,
            final class_3611 fluid2,
            final Operation<Boolean> original) {
        // Either side matching is enough, so argument order does not matter: isSame(water, SOURCE)
        // and isSame(SOURCE, FLOWING) are both false, even when both sides are forms of the stream
        // fluid.
        if (fluid1 == StreamFluids.SOURCE
                || fluid1 == StreamFluids.FLOWING
                || fluid2 == StreamFluids.SOURCE
                || fluid2 == StreamFluids.FLOWING) {
            return false;
        }

        // Only pairs without the stream fluid reach the original isSame, unchanged.
        return original.call(fluid1, fluid2);
    }
}
