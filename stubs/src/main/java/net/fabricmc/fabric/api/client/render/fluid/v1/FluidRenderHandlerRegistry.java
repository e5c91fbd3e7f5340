// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.class_2248;
import net.minecraft.class_3611;

import java.util.IdentityHashMap;
import java.util.Map;

/** Fluid render handlers by fluid, and which blocks let fluid faces beside them show. */
public interface FluidRenderHandlerRegistry {
    FluidRenderHandlerRegistry INSTANCE = new FluidRenderHandlerRegistry() {
        private final Map<class_3611, FluidRenderHandler> handlers = new IdentityHashMap<>();
        private final Map<class_2248, Boolean> transparency = new IdentityHashMap<>();

        @Override public synchronized void register(class_3611 fluid, FluidRenderHandler handler) {
            handlers.put(fluid, handler);
        }

        @Override public synchronized FluidRenderHandler get(class_3611 fluid) {
            return handlers.get(fluid);
        }

        @Override public synchronized void setBlockTransparency(class_2248 block, boolean transparent) {
            transparency.put(block, transparent);
        }

        @Override public synchronized boolean isBlockTransparent(class_2248 block) {
            return transparency.getOrDefault(block, false);
        }
    };

    void register(class_3611 fluid, FluidRenderHandler handler);

    /** The handler registered for the fluid, or null. */
    FluidRenderHandler get(class_3611 fluid);

    void setBlockTransparency(class_2248 block, boolean transparent);

    boolean isBlockTransparent(class_2248 block);

    default void register(class_3611 still, class_3611 flow, FluidRenderHandler handler) {
        register(still, handler);
        register(flow, handler);
    }
}
