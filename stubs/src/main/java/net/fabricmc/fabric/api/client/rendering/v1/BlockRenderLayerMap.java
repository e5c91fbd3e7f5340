// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_11515;
import net.minecraft.class_3611;

import java.util.IdentityHashMap;
import java.util.Map;

/** The render layer of each fluid that has one set; the host's renderer reads it. */
public class BlockRenderLayerMap {
    private static final Map<class_3611, class_11515> FLUIDS = new IdentityHashMap<>();

    protected BlockRenderLayerMap() {
    }

    public static synchronized void putFluids(class_11515 layer, class_3611... fluids) {
        for (class_3611 fluid : fluids) FLUIDS.put(fluid, layer);
    }

    /** The fluid's layer, or null when none was set. */
    public static synchronized class_11515 fluidLayer(class_3611 fluid) {
        return FLUIDS.get(fluid);
    }
}
