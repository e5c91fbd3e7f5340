// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_5819 {
    public static class_5819 method_43047() {
        throw new UnsupportedOperationException("stand-in");
    }
    default int method_43048(int bound) {
        throw new UnsupportedOperationException("stand-in");
    }
    default float method_43057() {
        throw new UnsupportedOperationException("stand-in");
    }
    default double method_43058() {
        throw new UnsupportedOperationException("stand-in");
    }
    default boolean method_43056() {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_6574 method_38421() {
        throw new UnsupportedOperationException("stand-in");
    }
}
