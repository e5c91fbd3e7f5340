// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3483 {
    public static final class_6862<class_1299<?>> field_48288 = null;
    public static final class_6862<class_1299<?>> field_46232 = null;
    protected class_3483() {
    }
}
