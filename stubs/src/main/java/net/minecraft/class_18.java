// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Data saved with a world; marked dirty when it changes, so the next save writes it. */
public abstract class class_18 {
    private boolean dirty;

    public class_18() {
    }

    /** Marks the data changed. */
    public void method_80() {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }
}
