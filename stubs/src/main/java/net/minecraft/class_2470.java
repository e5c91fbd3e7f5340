// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Rotation about y: none, 90, 180, 270 degrees clockwise. */
public enum class_2470 {
    field_11467, field_11463, field_11464, field_11465;
    public static class_2470 method_16548(class_5819 random) {
        return values()[random.method_43048(values().length)];
    }
}
