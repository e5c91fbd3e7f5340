/*
 * Turns each decorated chunk into a call to the shared water re-skinning routine, passing the
 * chunk's corner and the bank setting.
 */
package dev.pritavan.worldgen;

import com.mojang.serialization.Codec;

import dev.pritavan.platform.Services;

import net.minecraft.class_1923;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5821;

/**
 * Re-skins the water of a generated chunk through {@link RiverCarverFeature#skinAllWater} when rivers are enabled.
 */
public class WaterSkinFeature extends class_3031<class_3111> {
    public WaterSkinFeature(Codec<class_3111> codec) {
        super(codec);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        if (!Services.PLATFORM.generateRivers()) return false;
        // The origin may fall anywhere in the chunk; this yields the chunk's corner, e.g. origin
        // x=37 gives chunk 2, corner x=32.
        class_1923 chunk = new class_1923(context.method_33655());
        RiverCarverFeature.skinAllWater(context.method_33652(), chunk.method_8326(), chunk.method_8328(),
                Services.PLATFORM.allWaterBanks());
        // True whenever rivers are enabled, even if no block changed.
        return true;
    }
}
