// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A constant int provider. */
public class class_6016 extends class_6017 {
    private final int value;

    public static class_6016 method_34998(int v) {
        return new class_6016(v);
    }

    protected class_6016(int value) {
        this.value = value;
    }

    @Override
    public int method_35008(class_5819 random) {
        return value;
    }

    @Override
    int min() {
        return value;
    }

    @Override
    int max() {
        return value;
    }
}
