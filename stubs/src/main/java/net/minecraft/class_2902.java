// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2902 {
    protected class_2902() {
    }
    public enum class_2903 {
        field_13194, field_13195, field_13197, field_13200, field_13202;
    }
}
