// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_6019 extends class_6017 {
    public static class_6019 method_35017(int min, int max) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_6019() {
    }
}
