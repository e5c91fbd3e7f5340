// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_702 {
    public void method_3058(class_703 particle) {
    }
    protected class_702() {
    }
}
