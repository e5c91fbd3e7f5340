// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Living entity. */
public abstract class class_1309 extends class_1297 {
    /** Whether it breathes under water; set by the kind of mob. */
    boolean breathesInWater;

    protected class_1309(class_1299<?> type, class_1937 level) {
        super(type, level);
    }
    public boolean method_6094() {
        return breathesInWater;
    }
    protected class_1309() {
    }
}
