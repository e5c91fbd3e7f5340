package dev.pritavan.fabric.mixin;

import dev.pritavan.client.FrameDiag;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Frame heartbeat for diagnostics: records a frame at the start of every
 * client {@code runTick}.
 */
@Mixin(class_310.class)
public class FrameHeartbeatMixin {
    /**
     * At HEAD a frame is recorded before the tick's own work; require = 0 lets the game start if
     * the target is absent.
     */
    @Inject(method = "runTick", at = @At("HEAD"), require = 0)
    private void pritavan$frameHeartbeat(final boolean renderLevel,
            final CallbackInfo ci) {
        FrameDiag.frame();
    }
}
