// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.event.registry;

import com.mojang.serialization.*;
import net.minecraft.*;


public class DynamicRegistries {
    public static <T> void register(class_5321<? extends class_2378<T>> key, Codec<T> codec) {
    }
    protected DynamicRegistries() {
    }
}
