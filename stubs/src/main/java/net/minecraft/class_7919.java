// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_7919 {
    public static class_7919 method_47407(class_2561 text) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_7919() {
    }
}
