// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_2802 {
    public class_2818 method_12126(int cx, int cz, boolean create) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_12123(int cx, int cz) {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_14151() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2802() {
    }
}
