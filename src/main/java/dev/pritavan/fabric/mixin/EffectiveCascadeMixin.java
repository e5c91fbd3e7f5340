package dev.pritavan.fabric.mixin;

import dev.pritavan.compat.CascadeBridge;

import net.minecraft.class_2338;
import net.minecraft.class_310;
import net.minecraft.class_3610;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Effective's waterfall cloud generators: cancel {@code addGenerator} for any
 * position the mod's stream fluid owns, leaving other waterfalls untouched.
 *
 * <p>The target may be absent, hence {@code require = 0, expect = 0}; runtime
 * errors during the lookup are swallowed so a miss only leaves the cloud in place.
 */
@Mixin(targets = "org.ladysnake.effective.world.WaterfallCloudGenerators", remap = false)
public abstract class EffectiveCascadeMixin {
    @Inject(method = "addGenerator", at = @At("HEAD"),
            cancellable = true, require = 0, expect = 0, remap = false)
    private static void pritavan$noGeneratorOnStreams(final class_3610 state, final class_2338 pos, final CallbackInfo ci) {
        // Any runtime error, including one from the bridge, leaves the generator registered.
        try {
            final class_638 level = class_310.method_1551().field_1687;
            // A null position or level skips the lookup, and the generator is kept.
            if (pos != null && level != null && CascadeBridge.ours(level, pos)) {
                ci.cancel();
            }
        } catch (RuntimeException ignored) {
        }
    }
}
