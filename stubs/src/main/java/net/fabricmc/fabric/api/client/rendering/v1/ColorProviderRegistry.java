// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.*;


public interface ColorProviderRegistry<T, Provider> {
    public static final ColorProviderRegistry<class_2248, class_322> BLOCK = null;
    void register(Provider provider, T... objects);
}
