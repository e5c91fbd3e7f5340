package dev.pritavan.fabric.mixin;

import net.minecraft.class_2791;

import org.spongepowered.asm.mixin.Mixin;

/**
 * No-op mixin; chunk step deferral lives in
 * {@link dev.pritavan.fabric.mixin.ChunkStepMixin}.
 */
@Mixin(class_2791.class)
public abstract class ChunkStatusGenerateMixin {
}
