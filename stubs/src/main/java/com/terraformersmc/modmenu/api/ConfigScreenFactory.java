// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.terraformersmc.modmenu.api;

import net.minecraft.*;


public interface ConfigScreenFactory<S extends net.minecraft.class_437> {
    S create(class_437 parent);
}
