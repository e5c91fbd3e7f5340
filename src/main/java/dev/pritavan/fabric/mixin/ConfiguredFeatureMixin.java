package dev.pritavan.fabric.mixin;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.worldgen.StreamsWorldgen;

import net.minecraft.class_2338;
import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_2975;
import net.minecraft.class_5281;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * One {@code place} HEAD veto for every configured feature while rivers are
 * generated:
 *
 *   - wide features whose footprint the world generation reports as blocked
 *     by a stream are refused;
 *   - features at or above the ground inside a lake, or at or above the lower
 *     of ground and channel floor in a stream channel, are refused;
 *   - the mod's own {@code dev.pritavan} features are exempt.
 */
@Mixin(class_2975.class)
public abstract class ConfiguredFeatureMixin {
    @Inject(method = "place", at = @At("HEAD"), cancellable = true)
    private void pritavan$avoidStreams(final class_5281 world, final class_2794 generator, final class_5819 random, final class_2338 origin, final CallbackInfoReturnable<Boolean> cir) {
        if (!StreamsConfigFabric.generateRivers()) {
            return;
        }

        // Checked before the engine lookup, so the mod's own features skip every veto and the
        // lookup cost.
        if (((class_2975) (Object) this).comp_332().getClass().getName().startsWith("dev.pritavan")) {
            return;
        }

        final RiverEngine engine = StreamsWorldgen.engine(world);
        // Only the overworld has an engine; features elsewhere are left alone.
        if (engine == null) return;

        if (StreamsWorldgen.wideFeatureBlocked(
                engine, ((class_2975) (Object) this).comp_332(), origin.method_10263(), origin.method_10260())) {
            cir.setReturnValue(false);
            return;
        }

        // One probe, two answers: lake Y in the high 32 bits, channel Y in the
        // low 32 bits, each Integer.MIN_VALUE when absent.
        long probe = engine.vetoProbeAt(origin.method_10263(), origin.method_10260());
        // Example: lake at 62 with no channel packs 62 in the high half and Integer.MIN_VALUE in
        // the low half.
        int lakeY = (int) (probe >> 32);

        // The lake branch always returns, so in a lake column below its height the channel check
        // is never reached, even when the feature is allowed.
        if (lakeY != Integer.MIN_VALUE && origin.method_10264() <= lakeY) {
            int bed = world.method_8624(class_2902.class_2903.field_13195,
                    origin.method_10263(), origin.method_10260());
            // Only origins at or above the ground are refused; lower placements go ahead.
            if (origin.method_10264() >= bed) cir.setReturnValue(false);
            return;
        }

        // Channel: refuse features at or above the lower of ground and channel floor.
        int chY = (int) probe;
        if (chY != Integer.MIN_VALUE) {
            int bed = world.method_8624(class_2902.class_2903.field_13195,
                    origin.method_10263(), origin.method_10260());
            // Example: ground 64 and channel 60 refuse origins at 59 and up; the minus one also
            // covers the block under the channel floor.
            if (origin.method_10264() >= Math.min(bed, chY - 1)) cir.setReturnValue(false);
        }
    }
}
