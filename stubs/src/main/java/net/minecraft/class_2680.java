// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.*;

/** Block state: a block and one value for each of its properties. */
public class class_2680 extends class_2688<class_2248, class_2680> {
    /** Written {@code {"Name": "minecraft:oak_log", "Properties": {"axis": "y"}}}; Properties may be left out. */
    public static final Codec<class_2680> field_24734 = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2680 input) {
            class_2960 id = class_7923.field_41175.method_10221(input.owner);
            if (id == null) return DataResult.error(() -> "Unregistered block " + input.owner);
            Map<String, T> out = new LinkedHashMap<>();
            out.put("Name", ops.createString(id.toString()));
            if (!input.values.isEmpty()) {
                Map<String, T> props = new LinkedHashMap<>();
                input.values.forEach((p, v) -> props.put(p.name, ops.createString(valueName(v))));
                out.put("Properties", ops.createMap(props));
            }
            return DataResult.success(ops.createMap(out));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_2680> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> class_2960.field_25139.fieldOf("Name").decode(ops, m).flatMap(id -> {
                class_2248 block = class_7923.field_41175.method_63535(id);
                if (block == null) return DataResult.error(() -> "Unknown block: " + id);
                class_2680 state = block.method_9564();
                T props = m.get("Properties");
                if (props == null) return DataResult.success(state);
                DataResult<Map<String, T>> entries = ops.getMap(props);
                if (!entries.isSuccess()) return entries.map(x -> null);
                for (Map.Entry<String, T> e : entries.getOrThrow().entrySet()) {
                    String value = ops.getStringValue(e.getValue()).result().orElse(null);
                    class_2680 next = state.with(e.getKey(), value);
                    if (next == null) return DataResult.error(() -> "Block " + id + " has no property " + e.getKey() + "=" + value);
                    state = next;
                }
                return DataResult.success(state);
            }));
        }
    });

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        super(block, values);
    }
    public class_2248 method_26204() {
        return owner;
    }
    /** Whether the block is in the tag, as the block registry binds it. */
    public boolean method_26164(class_6862<class_2248> tag) {
        return class_7923.field_41175.entryOf(owner).map(h -> h.method_40220(tag)).orElse(false);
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
    /** The sibling state with the named property at the named value, or null when there is no such. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_2680 with(String name, String value) {
        for (class_2769<?> p : values.keySet()) {
            if (!p.name.equals(name)) continue;
            for (Comparable<?> v : p.values) if (valueName(v).equals(value)) return method_11657((class_2769) p, (Comparable) v);
        }
        return null;
    }
    /** A property value as data files write it: axes as x, y, z, the rest as their string. */
    private static String valueName(Comparable<?> value) {
        if (value instanceof class_2350.class_2351 axis) return String.valueOf("xyz".charAt(axis.ordinal()));
        return String.valueOf(value);
    }
    private class_4970.Kind kind() {
        return owner.settings.kind;
    }
    protected class_2680() {
    }
}
