// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.*;


public interface FabricSpriteProvider extends class_4002 {
}
