package dev.pritavan.fabric.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.pritavan.Constants;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_2814;
import net.minecraft.class_2834;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;

/**
 * Breaks an endless palette resize loop.
 *
 * <p>The resize call inside {@code idFor} is wrapped so that nested resize reentry is counted per
 * thread. Past the cap the wrap returns {@code 0} instead of resizing again, and a single warning
 * is logged per session. {@code require = 0}, so a moved target does not fail the game.
 */
@Mixin({class_2834.class, class_2814.class})
public abstract class PaletteResizeLoopMixin {

    // The depth is per thread, so a loop on one thread never blocks resizes on another.
    @Unique
    private static final ThreadLocal<Integer> PRITAVAN$RESIZE_DEPTH = ThreadLocal.withInitial(() -> 0);

    @Unique
    private static final int PRITAVAN$MAX_DEPTH = 8;

    @Unique
    private static final AtomicBoolean PRITAVAN$WARNED
            = new AtomicBoolean();

    @WrapOperation(method = "idFor", require = 0, at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/chunk/PaletteResize;onResize(ILjava/lang/Object;)I"))
    private int pritavan$breakResizeLoop(
            @Coerce Object resizeHandler, int bits, Object value, Operation<Integer> original) {
        int depth = PRITAVAN$RESIZE_DEPTH.get();
        // With a cap of 8, nested calls at depths 0 to 7 resize normally; the ninth nested call
        // returns 0.
        if (depth >= PRITAVAN$MAX_DEPTH) {
            // The flag is static, so the warning is logged at most once for all threads and
            // sections.
            if (PRITAVAN$WARNED.compareAndSet(false, true)) {
                Constants.LOG.warn(
                        "Recovered a chunk palette from a resize loop instead of crashing. "
                        + "This happens when another mod lets two threads write one chunk "
                        + "section at once (typically parallel-worldgen mods under heavy "
                        + "pregeneration); the section was already corrupted before the "
                        + "recovery. Reported once per session.");
            }
            return 0;
        }
        // The depth is raised before the original call so that a reentrant resize from inside it
        // sees the higher value.
        PRITAVAN$RESIZE_DEPTH.set(depth + 1);
        try {
            return original.call(resizeHandler, bits, value);
        } finally {
            // The depth is restored in finally, so an exception in the resize cannot leave the
            // counter raised for later calls on this thread.
            PRITAVAN$RESIZE_DEPTH.set(depth);
        }
    }
}
