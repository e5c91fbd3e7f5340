// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_6574 {
    default class_5819 method_38995(String seed) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_5819 method_39000(class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }
}
