// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_2688<O, S> {
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        throw new UnsupportedOperationException("stand-in");
    }
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_28498(class_2769<?> property) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2688() {
    }
}
