// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_1309 extends class_1297 {
    public boolean method_6094() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1309() {
    }
}
