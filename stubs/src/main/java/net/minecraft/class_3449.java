// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3449 {
    public static final class_3449 field_16713 = null;
    public boolean method_16657() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_1923 method_34000() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3449() {
    }
}
