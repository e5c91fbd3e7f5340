// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.Map;

/**
 * Int provider: an int drawn from a random. Written as a plain number (a constant) or as a map with a type:
 * {@code {"type": "minecraft:constant", "value": v}} or {@code {"type": "minecraft:uniform", "min_inclusive": a,
 * "max_inclusive": b}}.
 */
public abstract class class_6017 {
    /** Reads and writes any int provider. */
    static final Codec<class_6017> CODEC = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_6017 input) {
            if (input instanceof class_6016) return Codec.INT.encodeStart(ops, input.min());
            return DataResult.success(ops.createMap(Map.of("type", ops.createString("minecraft:uniform"),
                    "min_inclusive", ops.createNumeric(input.min()), "max_inclusive", ops.createNumeric(input.max()))));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_6017> parse(DynamicOps<T> ops, T input) {
            DataResult<Integer> plain = Codec.INT.parse(ops, input);
            if (plain.isSuccess()) return plain.map(class_6016::method_34998);
            return ops.getMap(input).flatMap(m -> {
                T type = m.get("type");
                String name = type == null ? "" : ops.getStringValue(type).result().orElse("");
                switch (name) {
                    case "constant", "minecraft:constant" -> {
                        return Codec.INT.fieldOf("value").decode(ops, m).map(class_6016::method_34998);
                    }
                    case "uniform", "minecraft:uniform" -> {
                        DataResult<Integer> min = Codec.INT.fieldOf("min_inclusive").decode(ops, m);
                        DataResult<Integer> max = Codec.INT.fieldOf("max_inclusive").decode(ops, m);
                        if (!min.isSuccess()) return min.map(x -> null);
                        if (!max.isSuccess()) return max.map(x -> null);
                        if (max.getOrThrow() < min.getOrThrow())
                            return DataResult.error(() -> "Max must be at least min, min_inclusive: " + min.getOrThrow() + ", max_inclusive: " + max.getOrThrow());
                        return DataResult.success(class_6019.method_35017(min.getOrThrow(), max.getOrThrow()));
                    }
                    default -> {
                        return DataResult.error(() -> "Unknown int provider type: " + name);
                    }
                }
            });
        }
    });

    public abstract int method_35008(class_5819 random);

    /** The least value it gives. */
    public abstract int min();

    /** The greatest value it gives. */
    public abstract int max();

    /** An int provider codec that accepts only providers whose values stay within min..max. */
    public static Codec<class_6017> method_35004(int min, int max) {
        return CODEC.comapFlatMap(p -> p.min() >= min && p.max() <= max ? DataResult.success(p)
                : DataResult.error(() -> "Value provider too wide: [" + p.min() + "-" + p.max() + "] outside [" + min + "-" + max + "]"), p -> p);
    }
    protected class_6017() {
    }
}
