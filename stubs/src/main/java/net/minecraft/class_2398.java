// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2398 {
    public static final class_2400 field_11204 = null;
    public static final class_2400 field_11202 = null;
    protected class_2398() {
    }
}
