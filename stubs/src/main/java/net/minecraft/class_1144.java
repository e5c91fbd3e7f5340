// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_1144 {
    public boolean method_4877(class_1113 sound) {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_4873(class_1113 sound) {
    }
    protected class_1144() {
    }
}
