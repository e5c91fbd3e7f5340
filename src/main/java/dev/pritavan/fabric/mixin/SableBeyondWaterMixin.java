package dev.pritavan.fabric.mixin;

import net.minecraft.class_2791;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Has no members. StreamsMixinPlugin applies it only when Sable Beyond is loaded in version 0.5
 * or later.
 */
@Mixin(class_2791.class)
public abstract class SableBeyondWaterMixin {
}
