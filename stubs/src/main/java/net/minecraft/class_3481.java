// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3481 {
    public static final class_6862<class_2248> field_15475 = null;
    public static final class_6862<class_2248> field_15503 = null;
    protected class_3481() {
    }
}
