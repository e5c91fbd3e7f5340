// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_4766 extends class_1966 {
    public class_6880<class_1959> method_38167(class_6544.class_6553 point) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_4766() {
    }
}
