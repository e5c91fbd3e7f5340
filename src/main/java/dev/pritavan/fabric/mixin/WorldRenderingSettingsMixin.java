package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.fluid.StreamFluids;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Gives every state of the stream block the same Iris block id as water, when the shader pack
 * maps water to an id.
 */
@Mixin(targets = "net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings", remap = false)
public class WorldRenderingSettingsMixin {

    /**
     * Runs at HEAD, so the stream states are in the map before Iris's own handling of it.
     */
    @Inject(method = "setBlockStateIds", at = @At("HEAD"), remap = false, require = 0)
    private void pritavan$mapStreamToWater(Object2IntMap<class_2680> ids, CallbackInfo ci) {
        if (ids == null) return;
        // fastutil's getInt returns the map's default return value for a missing key, which is
        // what the next line tests for.
        int waterId = ids.getInt(class_2246.field_10382.method_9564());
        if (waterId == ids.defaultReturnValue()) return; // no water in id space; nothing to alias to
        for (class_2680 state : StreamFluids.STREAM_BLOCK.method_9595().method_11662()) {
            // put overwrites any id the shader pack gave these states itself.
            ids.put(state, waterId);
        }
    }
}
