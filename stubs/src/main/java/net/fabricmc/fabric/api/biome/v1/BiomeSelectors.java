// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.biome.v1;

import java.util.function.*;


public class BiomeSelectors {
    public static Predicate<BiomeSelectionContext> foundInOverworld() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected BiomeSelectors() {
    }
}
