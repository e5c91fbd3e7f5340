// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_2960;

/** A biome being considered for a modification; the host makes one per biome. */
public interface BiomeSelectionContext {
    /** Whether the biome generates in the dimension with this id. */
    boolean canGenerateIn(class_2960 dimension);
}
