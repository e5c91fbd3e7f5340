// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public enum class_2470 {
    field_11467;
    public static class_2470 method_16548(class_5819 random) {
        throw new UnsupportedOperationException("stand-in");
    }
}
