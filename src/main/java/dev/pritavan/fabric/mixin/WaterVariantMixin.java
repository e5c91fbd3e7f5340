package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.fluid.StreamFlowingFluid;

import net.minecraft.class_3611;
import net.minecraft.class_3612;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Turns the stream fluids into plain water when a Fabric {@code FluidVariant} is created from
 * them in {@code FluidVariantImpl.of(Fluid, DataComponentPatch)}.
 *
 * <p>The target is a Fabric class, so both the named and the intermediary descriptor are listed
 * with {@code remap = false}; a missing target is not an error ({@code require = 0, expect = 0}).
 */
@Mixin(targets = "net.fabricmc.fabric.impl.transfer.fluid.FluidVariantImpl", remap = false)
public abstract class WaterVariantMixin {

    /**
     * Both descriptors are listed, so one of them matches whichever name set is present at
     * runtime. argsOnly with HEAD replaces the Fluid argument before the method body reads it.
     */
    @ModifyVariable(
            method = {
                    "of(Lnet/minecraft/world/level/material/Fluid;Lnet/minecraft/core/component/DataComponentPatch;)" +
                            "Lnet/fabricmc/fabric/api/transfer/v1/fluid/FluidVariant;",
                    "of(Lnet/minecraft/class_3611;Lnet/minecraft/class_9326;)" +
                            "Lnet/fabricmc/fabric/api/transfer/v1/fluid/FluidVariant;"
            },
            at = @At("HEAD"),
            argsOnly = true,
            require = 0, expect = 0,
            remap = false
    )
    private static class_3611 pritavan$asWater(class_3611 fluid) {
        // The source and the flowing stream fluid both map to class_3612.field_15910. Variants
        // made from either one therefore equal variants made from that fluid. Any other fluid is
        // returned unchanged.
        if (fluid instanceof StreamFlowingFluid.Source || fluid instanceof StreamFlowingFluid.Flowing) {
            return class_3612.field_15910;
        }
        return fluid;
    }
}
