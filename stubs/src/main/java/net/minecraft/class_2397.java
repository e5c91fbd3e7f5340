// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2397 extends class_2248 {
    public static final class_2746 field_11200 = null;
    protected class_2397() {
    }
}
