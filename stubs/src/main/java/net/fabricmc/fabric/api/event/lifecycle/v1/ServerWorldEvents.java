// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.*;
import net.minecraft.*;
import net.minecraft.server.*;


public class ServerWorldEvents {
    public static final Event<Unload> UNLOAD = EventFactory.createArrayBacked(Unload.class,
            ls -> (server, world) -> { for (Unload l : ls) l.onWorldUnload(server, world); });
    protected ServerWorldEvents() {
    }
    public interface Unload {
        void onWorldUnload(MinecraftServer server, class_3218 world);
    }
}
