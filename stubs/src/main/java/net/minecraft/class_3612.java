// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3612 {
    public static final class_3609 field_15910 = null;
    public static final class_3609 field_15909 = null;
    public static final class_3611 field_15906 = null;
    protected class_3612() {
    }
}
