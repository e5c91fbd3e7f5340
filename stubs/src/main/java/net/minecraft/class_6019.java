// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** An int provider uniform over [min, max]. */
public class class_6019 extends class_6017 {
    private final int min;
    private final int max;

    public static class_6019 method_35017(int min, int max) {
        return new class_6019(min, max);
    }

    protected class_6019(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int method_35008(class_5819 random) {
        return min + random.method_43048(max - min + 1);
    }

    @Override
    int min() {
        return min;
    }

    @Override
    int max() {
        return max;
    }
}
