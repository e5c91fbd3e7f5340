package dev.pritavan.fabric.mixin;

import dev.pritavan.worldgen.StreamBiomeBridge;

import net.minecraft.class_1959;
import net.minecraft.class_5483;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Returns the river spawn settings for the biome held in {@link StreamBiomeBridge#ours}, once
 * those settings are set.
 */
@Mixin(class_1959.class)
public abstract class StreamBiomeSpawnsMixin {

    @Inject(method = "getMobSettings", at = @At("HEAD"), cancellable = true, require = 0, expect = 0)
    private void pritavan$riverSpawns(CallbackInfoReturnable<class_5483> cir) {
        // The comparison is by identity, so only that exact biome instance is affected. The cast
        // to Object is needed to compare the mixin's this with a biome. Until riverSpawns is set,
        // vanilla's settings are returned.
        if ((Object) this == StreamBiomeBridge.ours && StreamBiomeBridge.riverSpawns != null) {
            cir.setReturnValue(StreamBiomeBridge.riverSpawns);
        }
    }
}
