// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Block type: its states, built from the properties it declares, and its default state. */
public class class_2248 extends class_4970 {
    private final class_2689<class_2248, class_2680> stateManager;
    private class_2680 defaultState;
    /** Registry id, once registered. */
    String name;

    public class_2248(class_4970.class_2251 settings) {
        super(settings);
        class_2689.class_2690<class_2248, class_2680> builder = new class_2689.class_2690<>(this);
        method_9515(builder);
        this.stateManager = builder.build(class_2680::new);
        this.defaultState = stateManager.method_11664();
    }
    public class_2680 method_9564() {
        return defaultState;
    }
    public class_2689<class_2248, class_2680> method_9595() {
        return stateManager;
    }
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
    }
    protected final void method_9590(class_2680 state) {
        this.defaultState = state;
    }
    /** The fluid a state of this block holds. */
    class_3610 fluidState(class_2680 state) {
        return settings.kind == Kind.SEA_PLANT ? class_3612.field_15910.method_15785() : class_3612.field_15906.method_15785();
    }
    @Override
    public String toString() {
        return "Block{" + (name != null ? name : settings.key != null ? settings.key.method_29177() : Integer.toHexString(hashCode())) + "}";
    }
    protected class_2248() {
        this(new class_4970.class_2251(Kind.SOLID));
    }
}
