// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_1923 {
    public class_1923(int x, int z) {
    }
    public class_1923(class_2338 pos) {
    }
    public int field_9181;
    public int field_9180;
    public int method_8326() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_8328() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1923() {
    }
}
