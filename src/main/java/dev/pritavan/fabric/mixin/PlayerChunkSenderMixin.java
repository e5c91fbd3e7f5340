package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.net.StreamFlowNet;

import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3244;
import net.minecraft.class_8608;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Sends the stream flow data of a chunk to the player right after the chunk itself has been sent.
 */
@Mixin(class_8608.class)
public abstract class PlayerChunkSenderMixin {

    /**
     * Runs at TAIL, so the flow data always reaches the player after the chunk it belongs to. It
     * runs once for every time the chunk is sent.
     */
    @Inject(method = "sendChunk", at = @At("TAIL"))
    private static void pritavan$sendFlowWithChunk(
            class_3244 listener, class_3218 level, class_2818 chunk,
            CallbackInfo ci) {
        StreamFlowNet.onChunkSentToPlayer(
                listener.field_14140, level, chunk.method_12004().field_9181, chunk.method_12004().field_9180);
    }
}
