// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Derives random sources by name: the same name gives the same sequence. */
public interface class_6574 {
    class_5819 method_38995(String seed);
    default class_5819 method_39000(class_2960 id) {
        return method_38995(id.toString());
    }
}
