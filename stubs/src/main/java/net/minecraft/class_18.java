// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Saved data: per-level state that is written out when marked dirty. */
public abstract class class_18 {
    boolean dirty;

    public class_18() {
    }
    public void method_80() {
        dirty = true;
    }
}
