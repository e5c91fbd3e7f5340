// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_6908 {
    public static final class_6862<class_1959> field_36509 = null;
    public static final class_6862<class_1959> field_36511 = null;
    public static final class_6862<class_1959> field_36508 = null;
    protected class_6908() {
    }
}
