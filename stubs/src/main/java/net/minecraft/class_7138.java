// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_7138 {
    public class_6544.class_6552 method_42371() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_6953 method_42370() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_7138() {
    }
}
