// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Entity type tags. */
public class class_3483 {
    public static final class_6862<class_1299<?>> field_48288 = class_6862.method_40092(class_7924.field_41266, class_2960.method_60655("minecraft", "aquatic"));
    public static final class_6862<class_1299<?>> field_46232 = class_6862.method_40092(class_7924.field_41266, class_2960.method_60655("minecraft", "undead"));
    protected class_3483() {
    }
}
