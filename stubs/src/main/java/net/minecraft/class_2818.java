// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2818 extends class_2791 {
    public class_1937 method_12200() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_6880<class_1959> method_16359(int qx, int qy, int qz) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2818() {
    }
}
