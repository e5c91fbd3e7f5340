// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3499 {
    public static class_2338 method_15171(class_3492 settings, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3499() {
    }
}
