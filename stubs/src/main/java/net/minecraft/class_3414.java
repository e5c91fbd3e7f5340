// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3414 {
    public static class_3414 method_47908(class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3414() {
    }
}
