// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Structure template: only the position transform. */
public class class_3499 {
    /** Mirrors (front-back flips x) and then rotates a template-relative position about the origin. */
    public static class_2338 method_15171(class_3492 settings, class_2338 pos) {
        int x = pos.method_10263();
        int y = pos.method_10264();
        int z = pos.method_10260();
        if (settings.method_15114() == class_2415.field_11301) x = -x;
        return switch (settings.method_15113()) {
            case field_11463 -> new class_2338(-z, y, x);
            case field_11464 -> new class_2338(-x, y, -z);
            case field_11465 -> new class_2338(z, y, -x);
            default -> new class_2338(x, y, z);
        };
    }
    protected class_3499() {
    }
}
