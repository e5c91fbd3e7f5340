// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Bottom and top build height. */
public interface class_5539 {
    int method_31607();
    int method_31600();
}
