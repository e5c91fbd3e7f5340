// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_5281 extends class_1936 {
    default class_3218 method_8410() {
        throw new UnsupportedOperationException("stand-in");
    }
    default long method_8412() {
        throw new UnsupportedOperationException("stand-in");
    }
}
