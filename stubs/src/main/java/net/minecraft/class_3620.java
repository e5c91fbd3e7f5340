// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3620 {
    public static final class_3620 field_16019 = null;
    protected class_3620() {
    }
}
