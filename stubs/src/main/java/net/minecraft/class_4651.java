// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.Map;

/**
 * Block-state provider: the state a feature places at a position. The stand-in has the simple provider, one
 * fixed state, written {@code {"type": "minecraft:simple_state_provider", "state": {"Name": ...}}}.
 */
public abstract class class_4651 {
    public static final Codec<class_4651> field_24937 = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_4651 input) {
            if (!(input instanceof Simple simple)) return DataResult.error(() -> "Not a simple state provider: " + input);
            return class_2680.field_24734.encodeStart(ops, simple.state)
                    .map(state -> ops.createMap(Map.of("type", ops.createString("minecraft:simple_state_provider"), "state", state)));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_4651> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                T type = m.get("type");
                String name = type == null ? "" : ops.getStringValue(type).result().orElse("");
                if (!name.equals("minecraft:simple_state_provider") && !name.equals("simple_state_provider"))
                    return DataResult.error(() -> "Unknown block state provider type: " + name);
                return class_2680.field_24734.fieldOf("state").decode(ops, m).map(Simple::new);
            });
        }
    });
    public abstract class_2680 method_23455(class_5819 random, class_2338 pos);
    protected class_4651() {
    }

    /** The simple provider: always the same state. */
    static final class Simple extends class_4651 {
        final class_2680 state;

        Simple(class_2680 state) {
            this.state = state;
        }
        @Override public class_2680 method_23455(class_5819 random, class_2338 pos) {
            return state;
        }
    }
}
