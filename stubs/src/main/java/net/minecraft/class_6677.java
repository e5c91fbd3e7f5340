// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_6677 implements class_5819 {
    public class_6677(long seed) {
    }
    protected class_6677() {
    }
}
