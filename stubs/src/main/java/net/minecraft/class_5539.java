// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_5539 {
    default int method_31607() {
        throw new UnsupportedOperationException("stand-in");
    }
    default int method_31600() {
        throw new UnsupportedOperationException("stand-in");
    }
}
