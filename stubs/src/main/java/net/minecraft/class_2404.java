// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Block form of a flowing fluid; its level 0 is a source, 1..7 flowing, 8 and above falling. */
public class class_2404 extends class_2248 {
    private final class_3609 fluid;

    public class_2404(class_3609 fluid, class_4970.class_2251 settings) {
        super(settings);
        this.fluid = fluid;
    }
    public static final class_2758 field_11278 = class_2741.field_12538;
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11278);
    }
    @Override
    class_3610 fluidState(class_2680 state) {
        int level = state.method_11654(field_11278);
        if (level == 0) return fluid.method_15751().method_15785();
        class_3611 flowing = fluid.method_15750();
        class_3610 fs = flowing.method_15785();
        if (fs.method_28498(class_2741.FLUID_LEVEL)) fs = fs.method_11657(class_2741.FLUID_LEVEL, level >= 8 ? 8 : 8 - level);
        if (fs.method_28498(class_2741.FALLING)) fs = fs.method_11657(class_2741.FALLING, level >= 8);
        return fs;
    }
    protected class_2404() {
        this(class_3612.field_15910, new class_4970.class_2251(Kind.LIQUID));
    }
}
