// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.*;


public interface PayloadTypeRegistry<B> {
    public static PayloadTypeRegistry<class_9129> playS2C() {
        throw new UnsupportedOperationException("stand-in");
    }
    <T extends class_8710> Object register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);
}
