// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** The fluids: empty, water, flowing water. */
public class class_3612 {
    public static final class_3611 field_15906 = new class_3611() {
        @Override
        protected class_2680 method_15790(class_3610 state) {
            return class_2246.field_10124.method_9564();
        }
        @Override
        public String toString() {
            return "EmptyFluid";
        }
    };
    public static final class_3609 field_15910 = new class_3621.class_3623();
    public static final class_3609 field_15909 = new class_3621.class_3622();
    static {
        class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("minecraft", "empty"), field_15906);
        class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("minecraft", "water"), field_15910);
        class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("minecraft", "flowing_water"), field_15909);
    }
    /** Loads the class, so that its fluids are registered. */
    static void bootstrap() {
    }
    protected class_3612() {
    }
}
