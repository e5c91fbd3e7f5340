// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_1972 {
    public static final class_5321<class_1959> field_9438 = null;
    public static final class_5321<class_1959> field_9463 = null;
    protected class_1972() {
    }
}
