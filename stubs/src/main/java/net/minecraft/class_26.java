// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_26 {
    public <T extends class_18> T method_17924(class_10741<T> type) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_26() {
    }
}
