// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_1163 {
    public static class_6539 field_5666;
    public static class_6539 field_5665;
    public static class_6539 field_5664;
    public static int method_4961(class_1920 world, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_4966(class_1920 world, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1163() {
    }
}
