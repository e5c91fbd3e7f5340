// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_1299<T extends class_1297> {
    public static class_2960 method_5890(class_1299<?> type) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_1311 method_5891() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1299() {
    }
}
