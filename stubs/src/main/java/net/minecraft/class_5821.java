// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_5821<FC extends class_3037> {
    public class_5281 method_33652() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_33655() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_5819 method_33654() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2794 method_33653() {
        throw new UnsupportedOperationException("stand-in");
    }
    public FC method_33656() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_5821() {
    }
}
