// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2741 {
    public static final class_2758 field_12538 = null;
    public static final class_2754<class_2350.class_2351> field_12496 = null;
    public static final class_2746 field_12514 = null;
    protected class_2741() {
    }
}
