// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_6016 extends class_6017 {
    public static class_6016 method_34998(int v) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_6016() {
    }
}
