// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_2561 {
    public static class_5250 method_43470(String text) {
        throw new UnsupportedOperationException("stand-in");
    }
    String getString();
}
