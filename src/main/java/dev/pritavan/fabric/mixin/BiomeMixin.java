package dev.pritavan.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.pritavan.fabric.PritaVanFabric;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.worldgen.StreamBiomeBridge;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_6880;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Biome hooks for streams: the stream fluid freezes like water, and a stream
 * stamp biome answers its rain/snow temperature checks with the local land
 * biome underneath it.
 */
@Mixin(class_1959.class)
public abstract class BiomeMixin {

    /**
     * Reports the stream fluid as plain water to the freeze check, so stream
     * water freezes exactly where vanilla water would. A null state reads as
     * empty; before the stream fluid is registered the original probe runs.
     */
    @WrapOperation(method = "shouldFreeze(Lnet/minecraft/world/level/LevelReader;Lnet/minecraft/core/BlockPos;Z)Z",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/level/material/FluidState;getType()Lnet/minecraft/world/level/material/Fluid;"))
    private class_3611 pritavan$streamFreezesLikeWater(final class_3610 state, final Operation<class_3611> original) {
        // Passing null on to the original getType call would throw.
        if (state == null) {
            return class_3612.field_15906;
        }

        // Until registration, the stream fluid handles may be unset, so no comparison is made.
        if (!PritaVanFabric.streamFluidRegistered()) {
            return original.call(state);
        }

        final class_3611 type = state.method_15772();
        // Both stream variants answer as vanilla water, so the freeze check's comparison against
        // water passes.
        if (type == StreamFluids.SOURCE || type == StreamFluids.FLOWING) {
            return class_3612.field_15910;
        }
        // Other fluids go through the original call, so any other wrappers of it still run.
        return original.call(state);
    }

    /**
     * The land biome at {@code pos} when {@code self} is a stream stamp biome and
     * a land probe is installed; null otherwise (or when the land biome is the
     * stamp itself), in which case vanilla's own check applies.
     */
    @Unique
    private static class_1959 pritavan$localLand(final Object self,
                                                        final class_2338 pos) {
        // Non-stamp biomes return before the probe is read at all.
        if (!StreamBiomeBridge.isStamp(self)) return null;
        // Read the static probe once, so the null check and the call use the same value.
        final StreamBiomeBridge.LandProbe probe = StreamBiomeBridge.landProbe;
        if (probe == null) return null;
        final class_6880<class_1959> land = probe.at(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2);
        // Answering with the stamp itself would re-enter this same hook, so that case counts as no
        // answer.
        return land != null && land.comp_349() != self ? land.comp_349() : null;
    }

    /** Rain check: a stream stamp defers to the local land biome. */
    @Inject(method = "warmEnoughToRain(Lnet/minecraft/core/BlockPos;I)Z", at = @At("HEAD"), cancellable = true)
    private void pritavan$adaptiveWarmEnough(final class_2338 pos, final int sealevel,
                                                      final CallbackInfoReturnable<Boolean> cir) {
        // A non-null land biome cancels the call, so the stamp's own temperature is never
        // consulted.
        final class_1959 land = pritavan$localLand(this, pos);
        if (land != null) {
            cir.setReturnValue(land.method_39927(pos, sealevel));
        }
    }

    /** Snow check: a stream stamp defers to the local land biome. */
    @Inject(method = "coldEnoughToSnow(Lnet/minecraft/core/BlockPos;I)Z", at = @At("HEAD"), cancellable = true)
    private void pritavan$adaptiveColdEnough(final class_2338 pos, final int sealevel,
                                                      final CallbackInfoReturnable<Boolean> cir) {
        // Same deferral as the rain check, with the land biome's snow verdict.
        final class_1959 land = pritavan$localLand(this, pos);
        if (land != null) {
            cir.setReturnValue(land.method_33599(pos, sealevel));
        }
    }
}
