// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_3609 extends class_3611 {
    public static final class_2746 field_15902 = null;
    public abstract class_3611 method_15750();
    public abstract class_3611 method_15751();
    protected int method_15741(class_3610 state) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected void method_15745(class_1936 world, class_2338 pos, class_2680 state, class_2350 dir, class_3610 fluidState) {
    }
    protected class_3609() {
    }
}
