package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.worldgen.LoadingNotice;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Draws the current loading notice, if there is one, near the bottom of the level loading
 * screen, on top of vanilla's own rendering.
 */
@Mixin(class_3928.class)
public class LevelLoadingScreenMixin {

    /**
     * Runs at TAIL so the notice is drawn over vanilla's rendering. With require = 0, a missing
     * target does not fail the game.
     */
    @Inject(method = "render", at = @At("TAIL"), require = 0)
    private void pritavan$buildNotice(
            class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // Throwable is caught, not just Exception, so errors from the config or the notice text
        // are swallowed too.
        try {
            if (!StreamsConfigFabric.loadingNotice()) {
                return;
            }
            String notice = LoadingNotice.currentText();
            // A null text means there is no notice right now; nothing is drawn.
            if (notice == null) {
                return;
            }
            // X is half the width and Y is 30 pixels above the bottom edge. 0xFFFFFFFF is opaque
            // white.
            gfx.method_27534(
                    class_310.method_1551().field_1772,
                    class_2561.method_43470(notice),
                    gfx.method_51421() / 2,
                    gfx.method_51443() - 30,
                    0xFFFFFFFF);
        } catch (Throwable ignored) {
            // Must never break the loading screen.
        }
    }
}
