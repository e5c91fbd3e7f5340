// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_2960;

import java.util.function.Predicate;

public class BiomeSelectors {
    private static final class_2960 OVERWORLD = class_2960.method_60655("minecraft", "overworld");

    protected BiomeSelectors() {
    }

    public static Predicate<BiomeSelectionContext> foundInOverworld() {
        return context -> context.canGenerateIn(OVERWORLD);
    }
}
