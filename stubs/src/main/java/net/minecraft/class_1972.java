// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Keys of the game's biomes. */
public class class_1972 {
    public static final class_5321<class_1959> field_9438 = key("river");
    public static final class_5321<class_1959> field_9463 = key("frozen_river");
    private static class_5321<class_1959> key(String path) {
        return class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", path));
    }
    protected class_1972() {
    }
}
