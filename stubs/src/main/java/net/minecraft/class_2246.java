// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2246 {
    public static final class_2248 field_10382 = null;
    public static final class_2248 field_10124 = null;
    public static final class_2248 field_10477 = null;
    public static final class_2248 field_10491 = null;
    public static final class_2248 field_27879 = null;
    public static final class_2248 field_10295 = null;
    public static final class_2248 field_10225 = null;
    public static final class_2248 field_10384 = null;
    public static final class_2248 field_10110 = null;
    public static final class_2248 field_10219 = null;
    public static final class_2248 field_10566 = null;
    public static final class_2248 field_10479 = null;
    public static final class_2248 field_10214 = null;
    public static final class_2248 field_10112 = null;
    public static final class_2248 field_10238 = null;
    public static final class_2248 field_10376 = null;
    public static final class_2248 field_10369 = null;
    public static final class_2248 field_10255 = null;
    public static final class_2248 field_10253 = null;
    protected class_2246() {
    }
}
