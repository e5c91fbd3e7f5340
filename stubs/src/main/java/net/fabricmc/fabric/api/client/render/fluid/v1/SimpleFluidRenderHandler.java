// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.*;


public class SimpleFluidRenderHandler implements FluidRenderHandler {
    public SimpleFluidRenderHandler(class_2960 stillTexture, class_2960 flowingTexture, class_2960 overlayTexture) {
    }
    public int getFluidColor(class_1920 view, class_2338 pos, class_3610 state) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected SimpleFluidRenderHandler() {
    }
}
