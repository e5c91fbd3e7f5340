// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_339 implements class_364 {
    public boolean field_22763;
    public void method_47400(class_7919 tooltip) {
    }
    protected class_339() {
    }
}
