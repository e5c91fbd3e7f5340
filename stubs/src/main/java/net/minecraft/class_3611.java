// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Fluid type: its states and how it flows. */
public abstract class class_3611 {
    final class_2689<class_3611, class_3610> stateManager;

    protected class_3611() {
        class_2689.class_2690<class_3611, class_3610> builder = new class_2689.class_2690<>(this);
        addProperties(builder);
        this.stateManager = builder.build(class_3610::new);
    }
    /** Declares the fluid's state properties. */
    void addProperties(class_2689.class_2690<class_3611, class_3610> builder) {
    }
    public class_3610 method_15785() {
        return stateManager.method_11664();
    }
    public boolean method_15780(class_3611 other) {
        return other == this;
    }
    /**
     * Flow at pos: the sum over the horizontal neighbours of the height drop towards each, counting an
     * open neighbour as height 0; normalised.
     */
    protected class_243 method_15782(class_1922 world, class_2338 pos, class_3610 state) {
        float own = state.method_15763(world, pos);
        double x = 0, z = 0;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 n = pos.method_10093(d);
            class_3610 other = world.method_8316(n);
            float drop;
            if (!other.method_15769() && method_15780(other.method_15772())) drop = own - other.method_15763(world, n);
            else if (other.method_15769() && !world.method_8320(n).method_26234(world, n)) drop = own;
            else continue;
            x += d.method_10148() * drop;
            z += d.method_10165() * drop;
        }
        return new class_243(x, 0, z).method_1029();
    }
    int level(class_3610 state) {
        return 0;
    }
    boolean still(class_3610 state) {
        return false;
    }
    protected abstract class_2680 method_15790(class_3610 state);
    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
