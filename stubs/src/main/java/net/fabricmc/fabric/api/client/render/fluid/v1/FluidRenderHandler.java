// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.class_1058;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_3610;

/** How a fluid is drawn: its sprites and its tint. */
public interface FluidRenderHandler {
    /** The still, flowing and overlay sprites. */
    class_1058[] getFluidSprites(class_1920 view, class_2338 pos, class_3610 state);

    /** The tint as 0xRRGGBB, or -1 for none. */
    default int getFluidColor(class_1920 view, class_2338 pos, class_3610 state) {
        return -1;
    }
}
