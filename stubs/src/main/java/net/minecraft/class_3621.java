// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Water: still and flowing, each the other's pair; its block is the water block. */
public abstract class class_3621 extends class_3609 {
    public class_3611 method_15750() {
        return class_3612.field_15909;
    }
    public class_3611 method_15751() {
        return class_3612.field_15910;
    }
    protected class_2680 method_15790(class_3610 state) {
        return class_2246.field_10382.method_9564().method_11657(class_2404.field_11278, method_15741(state));
    }
    protected class_3621() {
    }
    /** Flowing water, level 1..8. */
    public static class class_3622 extends class_3621 {
        public class_3622() {
        }
        @Override
        void addProperties(class_2689.class_2690<class_3611, class_3610> builder) {
            super.addProperties(builder);
            builder.method_11667(class_2741.FLUID_LEVEL);
        }
    }
    /** Still water. */
    public static class class_3623 extends class_3621 {
        public class_3623() {
        }
        @Override
        boolean still(class_3610 state) {
            return true;
        }
    }
}
