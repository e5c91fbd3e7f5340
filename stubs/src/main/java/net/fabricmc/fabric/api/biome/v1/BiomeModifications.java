// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.class_2893;
import net.minecraft.class_5321;
import net.minecraft.class_6796;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** Features that mods add to biomes; the host's world reads them when it decorates chunks. */
public class BiomeModifications {
    private static final List<Addition> ADDITIONS = new ArrayList<>();

    protected BiomeModifications() {
    }

    public static synchronized void addFeature(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> placedFeature) {
        ADDITIONS.add(new Addition(selector, step, placedFeature));
    }

    /** The additions so far, in order. */
    public static synchronized List<Addition> additions() {
        return List.copyOf(ADDITIONS);
    }

    public record Addition(Predicate<BiomeSelectionContext> selector, class_2893.class_2895 step, class_5321<class_6796> key) {
    }
}
