// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_9129 {
    public class_9129 method_10804(int v) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_9129 method_10813(byte[] bytes) {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_10816() {
        throw new UnsupportedOperationException("stand-in");
    }
    public byte[] method_10795() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_9129() {
    }
}
