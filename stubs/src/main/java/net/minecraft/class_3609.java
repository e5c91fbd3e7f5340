// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A fluid that spreads: a still and a flowing form, and a falling flag. */
public abstract class class_3609 extends class_3611 {
    public static final class_2746 field_15902 = class_2741.FALLING;
    @Override
    void addProperties(class_2689.class_2690<class_3611, class_3610> builder) {
        builder.method_11667(field_15902);
    }
    public abstract class_3611 method_15750();
    public abstract class_3611 method_15751();
    /** Liquid block level of a fluid state: 0 for a source, 8 - level for flowing, plus 8 when falling. */
    protected int method_15741(class_3610 state) {
        return state.method_15771() ? 0 : 8 - Math.min(state.method_15761(), 8) + (state.method_11654(field_15902) ? 8 : 0);
    }
    /** Spreads into pos: sets the block form of fluidState there. */
    protected void method_15745(class_1936 world, class_2338 pos, class_2680 state, class_2350 dir, class_3610 fluidState) {
        world.method_8652(pos, fluidState.method_15772().method_15790(fluidState), 3);
    }
    @Override
    int level(class_3610 state) {
        return still(state) ? 8 : state.method_11654(class_2741.FLUID_LEVEL);
    }
    protected class_3609() {
    }
}
