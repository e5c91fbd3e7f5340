// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.particle.v1;

import net.minecraft.class_2400;

public class FabricParticleTypes {
    protected FabricParticleTypes() {
    }

    /** A new particle type without options. */
    public static class_2400 simple() {
        return new class_2400() { };
    }
}
