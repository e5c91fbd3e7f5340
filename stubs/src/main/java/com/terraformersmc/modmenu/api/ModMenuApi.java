// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.terraformersmc.modmenu.api;


public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() {
        throw new UnsupportedOperationException("stand-in");
    }
}
