package dev.pritavan.fabric.mixin;

import dev.pritavan.compat.CascadeBridge;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3610;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Particular's cascade update at positions that {@link CascadeBridge} reports as ours.
 * Applied only when Particular is loaded and has the target method (see StreamsMixinPlugin).
 */
@Mixin(targets = "com.leclowndu93150.particular.Main", remap = false)
public abstract class ParticularCascadeMixin {
    /**
     * The handler is static because the target method is static. remap = false because the target
     * is not a Minecraft class.
     */
    @Inject(method = "updateCascade", at = @At("HEAD"), cancellable = true,
            require = 0, expect = 0, remap = false)
    private static void pritavan$noCascadeOnStreams(class_1937 level, class_2338 pos,
            class_3610 state, CallbackInfo ci) {
        // Only RuntimeException is caught; errors still propagate.
        try {
            if (CascadeBridge.ours(level, pos)) {
                // Cancelling at HEAD skips Particular's whole cascade update for this position.
                ci.cancel();
            }
        } catch (RuntimeException ignored) {
            // Never allowed to break Particular's cascade update.
        }
    }
}
