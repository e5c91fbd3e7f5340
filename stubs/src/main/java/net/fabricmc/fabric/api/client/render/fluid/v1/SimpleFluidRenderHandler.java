// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import net.minecraft.class_1058;
import net.minecraft.class_1920;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3610;

/** A fluid drawn with a still, a flowing and an overlay texture, untinted. */
public class SimpleFluidRenderHandler implements FluidRenderHandler {
    private final class_2960 stillTexture;
    private final class_2960 flowingTexture;
    private final class_2960 overlayTexture;

    public SimpleFluidRenderHandler(class_2960 stillTexture, class_2960 flowingTexture, class_2960 overlayTexture) {
        this.stillTexture = stillTexture;
        this.flowingTexture = flowingTexture;
        this.overlayTexture = overlayTexture;
    }

    @Override
    public class_1058[] getFluidSprites(class_1920 view, class_2338 pos, class_3610 state) {
        return new class_1058[] {new class_1058(stillTexture), new class_1058(flowingTexture), new class_1058(overlayTexture)};
    }

    @Override
    public int getFluidColor(class_1920 view, class_2338 pos, class_3610 state) {
        return -1;
    }
}
