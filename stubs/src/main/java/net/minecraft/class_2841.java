// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2841<T> implements class_7522<T> {
    public T method_12328(int x, int y, int z, T value) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2841() {
    }
}
