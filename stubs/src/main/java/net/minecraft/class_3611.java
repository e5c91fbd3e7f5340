// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_3611 {
    public class_3610 method_15785() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_15780(class_3611 other) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_243 method_15782(class_1922 world, class_2338 pos, class_3610 state) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected abstract class_2680 method_15790(class_3610 state);
    protected class_3611() {
    }
}
