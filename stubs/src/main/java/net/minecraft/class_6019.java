// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Uniform int provider: min..max, both included. */
public class class_6019 extends class_6017 {
    private final int min, max;

    private class_6019(int min, int max) {
        this.min = min;
        this.max = max;
    }
    public static class_6019 method_35017(int min, int max) {
        if (max < min) throw new IllegalArgumentException("Max must be at least min: " + min + ", " + max);
        return new class_6019(min, max);
    }
    @Override public int method_35008(class_5819 random) {
        return min + random.method_43048(max - min + 1);
    }
    @Override public int min() {
        return min;
    }
    @Override public int max() {
        return max;
    }
    @Override public String toString() {
        return "[" + min + "-" + max + "]";
    }
    protected class_6019() {
        this(0, 0);
    }
}
