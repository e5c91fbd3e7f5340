// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A biome's mob spawns; the stand-in spawns none. */
public class class_5483 {
    public class_5483() {
    }
}
