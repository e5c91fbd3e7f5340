// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Shared state properties. */
public class class_2741 {
    /** Liquid block level, 0..15 (0 a source, 8 and above falling). */
    public static final class_2758 field_12538 = class_2758.method_11867("level", 0, 15);
    public static final class_2754<class_2350.class_2351> field_12496 = new class_2754<>("axis", class_2350.class_2351.class);
    public static final class_2746 field_12514 = new class_2746("persistent");
    public static final class_2746 field_12508 = new class_2746("waterlogged");
    /** Fluid level of a flowing fluid, 1..8. */
    static final class_2758 FLUID_LEVEL = class_2758.method_11867("level", 1, 8);
    static final class_2746 FALLING = new class_2746("falling");
    protected class_2741() {
    }
}
