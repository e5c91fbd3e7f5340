// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_2791 implements class_1922 {
    public class_1923 method_12004() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2826[] method_12006() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_31602(int y) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2826 method_38259(int index) {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2791() {
    }
}
