// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.*;


public class ServerPlayNetworking {
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static void send(class_3222 player, class_8710 payload) {
    }
    protected ServerPlayNetworking() {
    }
}
