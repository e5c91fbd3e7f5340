// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2404 extends class_2248 {
    public class_2404(class_3609 fluid, class_4970.class_2251 settings) {
    }
    public static final class_2758 field_11278 = null;
    protected class_2404() {
    }
}
