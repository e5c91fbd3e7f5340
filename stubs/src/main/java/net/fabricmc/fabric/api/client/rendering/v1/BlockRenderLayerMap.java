// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.*;


public class BlockRenderLayerMap {
    public static void putFluids(class_11515 layer, class_3611... fluids) {
    }
    protected BlockRenderLayerMap() {
    }
}
