// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.event.registry;

import com.mojang.serialization.Codec;
import net.minecraft.class_2378;
import net.minecraft.class_5321;

import java.util.ArrayList;
import java.util.List;

/** Data-pack registries that mods add; the host loads each one's entries with its codec. */
public class DynamicRegistries {
    private static final List<Entry<?>> ENTRIES = new ArrayList<>();

    protected DynamicRegistries() {
    }

    public static synchronized <T> void register(class_5321<? extends class_2378<T>> key, Codec<T> codec) {
        ENTRIES.add(new Entry<>(key, codec));
    }

    /** The registries added so far, in order (read by the host when it loads data). */
    public static synchronized List<Entry<?>> entries() {
        return List.copyOf(ENTRIES);
    }

    public record Entry<T>(class_5321<? extends class_2378<T>> key, Codec<T> codec) {
    }
}
