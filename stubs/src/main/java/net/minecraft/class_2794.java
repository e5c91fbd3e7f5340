// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_2794 {
    public class_1966 method_12098() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_16398() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_16397(int x, int z, class_2902.class_2903 type, class_5539 world, class_7138 noiseConfig) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2794() {
    }
}
