// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.*;


public interface FluidRenderHandlerRegistry {
    public static final FluidRenderHandlerRegistry INSTANCE = null;
    void setBlockTransparency(class_2248 block, boolean transparent);
    default void register(class_3611 still, class_3611 flow, FluidRenderHandler handler) {
    }
}
