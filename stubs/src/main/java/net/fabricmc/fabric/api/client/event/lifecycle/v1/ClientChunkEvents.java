// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.*;
import net.minecraft.*;


public class ClientChunkEvents {
    public static final Event<Load> CHUNK_LOAD = EventFactory.createArrayBacked(Load.class,
            ls -> (world, chunk) -> { for (Load l : ls) l.onChunkLoad(world, chunk); });
    public static final Event<Unload> CHUNK_UNLOAD = EventFactory.createArrayBacked(Unload.class,
            ls -> (world, chunk) -> { for (Unload l : ls) l.onChunkUnload(world, chunk); });
    protected ClientChunkEvents() {
    }
    public interface Load {
        void onChunkLoad(class_638 world, class_2818 chunk);
    }
    public interface Unload {
        void onChunkUnload(class_638 world, class_2818 chunk);
    }
}
