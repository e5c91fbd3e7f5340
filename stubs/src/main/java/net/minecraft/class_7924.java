// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_7924 {
    public static final class_5321<class_2378<class_1959>> field_41236 = null;
    public static final class_5321<class_2378<class_6910>> field_41240 = null;
    public static final class_5321<class_2378<class_5216.class_5487>> field_41244 = null;
    public static final class_5321<class_2378<class_6796>> field_41245 = null;
    public static final class_5321<class_2378<class_2248>> field_41254 = null;
    protected class_7924() {
    }
}
