// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_1966 {
    public class_6880<class_1959> method_38109(int qx, int qy, int qz, class_6544.class_6552 sampler) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1966() {
    }
}
