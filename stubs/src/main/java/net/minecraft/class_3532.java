// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Floor, ceil and clamp. */
public class class_3532 {
    public static int method_15340(int v, int lo, int hi) {
        return Math.min(Math.max(v, lo), hi);
    }
    public static double method_15350(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
    public static float method_15363(float v, float lo, float hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
    public static int method_15357(double v) {
        return (int) Math.floor(v);
    }
    public static int method_15384(double v) {
        return (int) Math.ceil(v);
    }
    protected class_3532() {
    }
}
