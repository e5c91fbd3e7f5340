// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.*;

/** Block state: a block and one value for each of its properties. */
public class class_2680 extends class_2688<class_2248, class_2680> {
    /** {"Name": block id}: the block's default state (the stand-in reads no "Properties"). */
    public static final Codec<class_2680> field_24734 = class_2960.field_25139.fieldOf("Name").codec().comapFlatMap(
            id -> class_7923.field_41175.method_17966(id).<DataResult<class_2680>>map(b -> DataResult.success(b.method_9564()))
                    .orElseGet(() -> DataResult.error(() -> "Unknown block: " + id)),
            state -> class_7923.field_41175.method_10221(state.method_26204()));

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        super(block, values);
    }
    public class_2248 method_26204() {
        return owner;
    }
    public boolean method_26164(class_6862<class_2248> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_27852(class_2248 block) {
        return owner == block;
    }
    public class_3610 method_26227() {
        return owner.fluidState(this);
    }
    public boolean method_26215() {
        return kind() == class_4970.Kind.AIR;
    }
    public boolean method_45474() {
        return switch (kind()) {
            case AIR, LIQUID, PLANT, SEA_PLANT, LAYER, VOID -> true;
            default -> false;
        };
    }
    /** Plants need grass or dirt below, sea plants a sturdy floor in water source, layers a sturdy floor. */
    public boolean method_26184(class_4538 world, class_2338 pos) {
        class_2338 below = pos.method_10074();
        class_2680 floor = world.method_8320(below);
        return switch (kind()) {
            case PLANT -> floor.method_27852(class_2246.field_10219) || floor.method_27852(class_2246.field_10566)
                    || floor.method_27852(class_2246.field_10253);
            case SEA_PLANT -> floor.method_26206(world, below, class_2350.field_11036)
                    && world.method_8316(pos).method_15772() == class_3612.field_15910;
            case LAYER -> floor.method_26206(world, below, class_2350.field_11036);
            default -> true;
        };
    }
    public boolean method_26234(class_1922 world, class_2338 pos) {
        return kind() == class_4970.Kind.SOLID || kind() == class_4970.Kind.LEAVES;
    }
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 face) {
        return method_26234(world, pos);
    }
    /** Mirroring leaves the few properties the stand-in has (axis, level, half) unchanged. */
    public class_2680 method_26185(class_2415 mirror) {
        return this;
    }
    /** A quarter turn swaps the x and z axis of an axis property. */
    public class_2680 method_26186(class_2470 rotation) {
        if (rotation == class_2470.field_11467 || rotation == class_2470.field_11464 || !method_28498(class_2741.field_12496)) return this;
        class_2350.class_2351 axis = method_11654(class_2741.field_12496);
        if (axis == class_2350.class_2351.field_11048) return method_11657(class_2741.field_12496, class_2350.class_2351.field_11051);
        if (axis == class_2350.class_2351.field_11051) return method_11657(class_2741.field_12496, class_2350.class_2351.field_11048);
        return this;
    }
    public Collection<class_2769<?>> method_28501() {
        return values.keySet();
    }
    private class_4970.Kind kind() {
        return owner.settings.kind;
    }
    protected class_2680() {
    }
}
