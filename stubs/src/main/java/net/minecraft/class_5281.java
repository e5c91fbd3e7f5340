// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** The level as world generation writes to it. */
public interface class_5281 extends class_1936 {
    class_3218 method_8410();
    long method_8412();
}
