// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_10255 extends class_1297 {
    protected class_10255() {
    }
    public enum class_1691 {
        field_7716;
    }
}
