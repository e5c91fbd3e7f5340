// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Generation steps. */
public class class_2893 {
    protected class_2893() {
    }
    /** The decoration steps, in the order features run. */
    public enum class_2895 {
        // raw generation, lakes, local modifications, underground structures, surface structures, strongholds,
        // underground ores, underground decoration, fluid springs, vegetal decoration, top layer modification
        field_13174, field_25186, field_13171, field_13173, field_13172, field_13182, field_13176, field_13177, field_13181, field_13178, field_13179;
    }
}
