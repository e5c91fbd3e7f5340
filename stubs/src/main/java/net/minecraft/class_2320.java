// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Two-tall plant: a lower and an upper half. */
public class class_2320 extends class_2248 {
    /** Which half a state is. */
    enum Half { LOWER, UPPER }
    static final class_2754<Half> HALF = new class_2754<>("half", Half.class);

    class_2320(class_4970.class_2251 settings) {
        super(settings);
    }
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(HALF);
    }
    /** Places the lower half at pos and the upper half above it. */
    public static void method_10021(class_1936 world, class_2680 state, class_2338 pos, int flags) {
        world.method_8652(pos, state.method_11657(HALF, Half.LOWER), flags);
        world.method_8652(pos.method_10084(), state.method_11657(HALF, Half.UPPER), flags);
    }
    protected class_2320() {
        this(new class_4970.class_2251(Kind.PLANT));
    }
}
