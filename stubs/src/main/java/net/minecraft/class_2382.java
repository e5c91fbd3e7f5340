// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2382 {
    public int method_10263() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_10264() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_10260() {
        throw new UnsupportedOperationException("stand-in");
    }
    public String method_23854() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2382() {
    }
}
