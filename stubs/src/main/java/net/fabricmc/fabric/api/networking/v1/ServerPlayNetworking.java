// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Sends payloads to the one in-process client. */
public class ServerPlayNetworking {
    protected ServerPlayNetworking() {
    }

    /** Whether a client is running and listens for the type. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return net.minecraft.class_310.method_1551() != null && ClientPlayNetworking.hasReceiver(type);
    }

    /**
     * Encodes the payload with its registered codec, decodes it on the client side and hands it
     * to the client's receiver; a type without a codec throws IllegalArgumentException.
     */
    public static void send(class_3222 player, class_8710 payload) {
        deliver(payload);
    }

    private static <T extends class_8710> void deliver(T payload) {
        @SuppressWarnings("unchecked")
        class_8710.class_9154<T> type = (class_8710.class_9154<T>) payload.method_56479();
        class_9139<? super class_9129, T> codec = PayloadTypeRegistry.playS2C().codec(type);
        if (codec == null) throw new IllegalArgumentException("Payload type " + type.id() + " is not registered");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        ClientPlayNetworking.receive(type, codec.decode(buf));
    }
}
