// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_4076 extends class_2382 {
    public static long method_18685(int sx, int sy, int sz) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_18686(long packed) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_18689(long packed) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_18690(long packed) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_4076() {
    }
}
