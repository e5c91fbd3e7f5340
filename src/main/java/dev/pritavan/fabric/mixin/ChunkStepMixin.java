package dev.pritavan.fabric.mixin;

import dev.pritavan.worldgen.ChunkStepDefer;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2791;
import net.minecraft.class_9312;
import net.minecraft.class_9761;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gates every chunk step: when {@link ChunkStepDefer} hands back a deferred
 * future, the step returns it instead of running now, so chunks wait until the
 * stream regions they need are ready.
 */
@Mixin(class_9770.class)
public abstract class ChunkStepMixin {
    /**
     * At HEAD and cancellable, a returned future replaces the whole step, so vanilla's work for it
     * does not run on this call.
     */
    @Inject(
            method = "apply",
            at = @At("HEAD"),
            cancellable = true)
    private void pritavan$deferUntilStreamRegionsReady(
            final class_9312 context,
            final class_9762<class_9761> cache,
            final class_2791 chunk,
            final CallbackInfoReturnable<CompletableFuture<class_2791>> cir) {
        final CompletableFuture<class_2791> deferred =
                ChunkStepDefer.defer((class_9770) (Object) this, context, cache, chunk);

        // Null means proceed now, and the step runs unchanged.
        if (deferred != null) {
            cir.setReturnValue(deferred);
        }
    }
}
