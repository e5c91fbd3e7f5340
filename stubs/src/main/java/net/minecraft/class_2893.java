// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2893 {
    protected class_2893() {
    }
    public enum class_2895 {
        field_25186, field_13171, field_13178, field_13179;
    }
}
