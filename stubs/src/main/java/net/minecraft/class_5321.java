// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_5321<T> {
    public class_2960 method_29177() {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registryId) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_5321() {
    }
}
