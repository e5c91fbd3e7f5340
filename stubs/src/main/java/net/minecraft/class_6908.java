// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Biome tags. */
public class class_6908 {
    public static final class_6862<class_1959> field_36509 = class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("minecraft", "is_ocean"));
    public static final class_6862<class_1959> field_36511 = class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("minecraft", "is_river"));
    public static final class_6862<class_1959> field_36508 = class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("minecraft", "is_deep_ocean"));
    protected class_6908() {
    }
}
