// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.*;
import java.util.function.*;


public class BiomeModifications {
    public static void addFeature(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> placedFeature) {
    }
    protected BiomeModifications() {
    }
}
