// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2320 extends class_2248 {
    public static void method_10021(class_1936 world, class_2680 state, class_2338 pos, int flags) {
    }
    protected class_2320() {
    }
}
