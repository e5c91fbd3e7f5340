// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.networking.v1;

import net.minecraft.*;


public class ClientPlayNetworking {
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected ClientPlayNetworking() {
    }
    public interface Context {
        class_310 client();
    }
    public interface PlayPayloadHandler<T extends net.minecraft.class_8710> {
        void receive(T payload, ClientPlayNetworking.Context context);
    }
}
