// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_638 extends class_1937 {
    public class_2802 method_2935() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_23782(class_1923 pos) {
    }
    protected class_638() {
    }
}
