// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.api;


public interface ModInitializer {
    void onInitialize();
}
