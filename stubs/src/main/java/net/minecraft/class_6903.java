// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public class class_6903<T> implements DynamicOps<T> {
    public static <T> class_6903<T> method_46632(DynamicOps<T> delegate, class_5455 registries) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_6903() {
    }
}
