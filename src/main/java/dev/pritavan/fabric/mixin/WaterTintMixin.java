/*
 * At the end of class_1163's static initializer, each of its three static resolver fields is
 * replaced by a StreamTint wrapper built around the resolver it held.
 */
package dev.pritavan.fabric.mixin;

import dev.pritavan.client.StreamTint;

import net.minecraft.class_1163;
import net.minecraft.class_6539;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the vanilla water, grass and foliage color resolvers with {@link StreamTint} wrappers
 * once the class has been initialized.
 */
@Mixin(class_1163.class)
public abstract class WaterTintMixin {

    @Shadow @Mutable @Final public static class_6539 field_5666;
    @Shadow @Mutable @Final public static class_6539 field_5665;
    @Shadow @Mutable @Final public static class_6539 field_5664;

    /**
     * With require = 0, a missing initializer target only skips the wrapping instead of failing
     * the mixin.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"), require = 0)
    private static void pritavan$wrapResolvers(CallbackInfo ci) {
        field_5666 = StreamTint.wrap(field_5666, StreamTint.Kind.GRASS);
        field_5665 = StreamTint.wrap(field_5665, StreamTint.Kind.FOLIAGE);
        field_5664 = StreamTint.wrap(field_5664, StreamTint.Kind.WATER);
    }
}
