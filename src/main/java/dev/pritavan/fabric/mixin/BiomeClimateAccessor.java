package dev.pritavan.fabric.mixin;

import net.minecraft.class_1959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Direct read of a biome's climate settings record (precipitation, temperature,
 * downfall, temperature modifier).
 */
@Mixin(class_1959.class)
public interface BiomeClimateAccessor {
    /**
     * The string must match the biome's field name, or the accessor fails to apply.
     */
    @Accessor("climateSettings")
    class_1959.class_5482 pritavan$climate();
}
