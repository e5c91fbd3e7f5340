// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3532 {
    public static int method_15340(int v, int lo, int hi) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static double method_15350(double v, double lo, double hi) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static float method_15363(float v, float lo, float hi) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_15357(double v) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_15384(double v) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3532() {
    }
}
