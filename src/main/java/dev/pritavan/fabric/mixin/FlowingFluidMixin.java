package dev.pritavan.fabric.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.pritavan.Constants;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.flow.StreamFlowGrid;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_3621;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stream-aware water behaviour for flowing fluids: optional spilling over
 * existing water, and, when {@code vanillaWaterFlow} is on, a flow vector
 * imposed from the stream grid wherever it has an angle.
 */
@Mixin(class_3609.class)
public abstract class FlowingFluidMixin {
    /**
     * Static, so the debug line is logged once per run however many fluids are constructed.
     */
    private static boolean pritavan$announced = false;
    private static final double STREAMS_INFLOW_COS = -0.5;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void pritavan$confirmApplied(final CallbackInfo ci) {
        if (!pritavan$announced) {
            pritavan$announced = true;
            Constants.LOG.debug(
                    "FlowingFluidMixin loaded — spill-over-water gated by config 'spillOverWater'");
        }
    }

    /**
     * Spill over existing water: when the block below the spread target holds a
     * source of the same fluid, it is not treated as a water hole, so water
     * spreads over it. Gated by spillOverWater (off = vanilla); forceBakedFluid
     * limits it to the stream fluid, spillOnStreamsOnly to cells with a stream angle.
     */
    @Inject(method = "isWaterHole", at = @At("HEAD"), cancellable = true)
    private void pritavan$spillOverWater(final class_1922 level, final class_2338 rimPos,
                                               final class_2680 rimState, final class_2338 holePos,
                                               final class_2680 holeState, final CallbackInfoReturnable<Boolean> cir) {
        // Only class_3621 fluids take part; other flowing fluids keep vanilla holes.
        if (((Object) this) instanceof class_3621 && StreamsConfigFabric.spillOverWater()) {
            // With forceBakedFluid on, plain water falls back to vanilla and only the stream fluid
            // spills.
            if (StreamsConfigFabric.forceBakedFluid()
                    && ((Object) this) != StreamFluids.SOURCE
                    && ((Object) this) != StreamFluids.FLOWING) {
                return;
            }

            if (StreamsConfigFabric.spillOnStreamsOnly()
                    && StreamFlowGrid.angleForPhysics(
                            level, rimPos.method_10263(), rimPos.method_10264(), rimPos.method_10260()) == -1) {
                return;
            }

            final class_3610 below = holeState.method_26227();

            // Only a source of the same fluid blocks the hole; flowing fluid below still counts as
            // a hole, so water keeps draining into it.
            if (below.method_15771() && below.method_15772().method_15780((class_3609) (Object) this)) {
                // Not a hole, so the spread continues sideways over the water instead of down into
                // it.
                cir.setReturnValue(false);
            }
        }

    }

    @ModifyReturnValue(method = "getFlow", at = @At("RETURN"))
    private class_243 pritavan$imposeVanillaWaterFlow(final class_243 original, final class_1922 world, final class_2338 pos, final class_3610 state) {
        if (((Object) this) instanceof class_3621 && StreamsConfigFabric.vanillaWaterFlow()) {

            // Inside a level the entity-push angle is used; elsewhere the physics angle.
            final byte angle = world instanceof class_1937
                    ? StreamFlowGrid.angleForEntityPush(world, pos.method_10263(), pos.method_10264(), pos.method_10260())
                    : StreamFlowGrid.angleForPhysics(world, pos.method_10263(), pos.method_10264(), pos.method_10260());

            // Without an angle, vanilla's vector is returned.
            if (angle != -1) {
                final double sp = StreamFlowGrid.speedForPhysics(
                        world, pos.method_10263(), pos.method_10264(), pos.method_10260());
                return StreamFlowGrid.imposedFlow(world, pos, state, angle, sp, original);
            }
        }

        return original;
    }
}
