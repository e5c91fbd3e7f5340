// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.class_310;
import net.minecraft.class_8710;

import java.util.HashMap;
import java.util.Map;

/** The client's payload receivers, by type. */
public class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    protected ClientPlayNetworking() {
    }

    /** Registers the receiver; false when the type already has one. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static synchronized boolean hasReceiver(class_8710.class_9154<?> type) {
        return RECEIVERS.containsKey(type);
    }

    /** Hands a payload that arrived from the server to its receiver; one without a receiver is dropped. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_8710.class_9154<T> type, T payload) {
        PlayPayloadHandler<T> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = (PlayPayloadHandler<T>) RECEIVERS.get(type);
        }
        if (handler != null) handler.receive(payload, class_310::method_1551);
    }

    public interface Context {
        class_310 client();
    }

    public interface PlayPayloadHandler<T extends net.minecraft.class_8710> {
        void receive(T payload, ClientPlayNetworking.Context context);
    }
}
