// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2758 extends class_2769<Integer> {
    public static class_2758 method_11867(String name, int min, int max) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2758() {
    }
}
