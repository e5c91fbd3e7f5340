// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Constant int provider. */
public class class_6016 extends class_6017 {
    private final int value;

    private class_6016(int value) {
        this.value = value;
    }
    public static class_6016 method_34998(int v) {
        return new class_6016(v);
    }
    @Override public int method_35008(class_5819 random) {
        return value;
    }
    @Override public int min() {
        return value;
    }
    @Override public int max() {
        return value;
    }
    @Override public String toString() {
        return "[" + value + "]";
    }
    protected class_6016() {
        this(0);
    }
}
