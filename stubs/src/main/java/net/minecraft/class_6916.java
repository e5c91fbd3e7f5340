// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.*;

import java.util.*;

/** The density-function types the stand-in terrain is built of, and the codec that writes and reads them. */
public class class_6916 {
    /**
     * The density-function codec ({@code class_6910.field_37059}): a registered function as its id, a constant as a
     * number when read, anything else as a map with its registered "type" and that type's fields.
     */
    static final Codec<class_6910> CODEC = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_6910 fn) {
            if (fn instanceof class_7051 holder) {
                Optional<class_5321<class_6910>> key = holder.comp_468().method_40230();
                if (key.isPresent()) return DataResult.success(ops.createString(key.get().method_29177().toString()));
                return encodeStart(ops, holder.comp_468().comp_349());
            }
            // Unlike the game, which writes a constant density function as a bare number, this
            // stub writes a constant like any other type, as a map with "type"
            // "minecraft:constant" and its "argument".
            @SuppressWarnings("unchecked")
            MapCodec<class_6910> codec = (MapCodec<class_6910>) fn.method_41062().comp_640();
            class_2960 type = class_7923.field_41160.method_10221(codec);
            if (type == null) return DataResult.error(() -> "unregistered density function type " + fn.getClass().getName());
            Map<String, T> out = new LinkedHashMap<>();
            out.put("type", ops.createString(type.toString()));
            return codec.encode(fn, ops, out).map(v -> ops.createMap(out));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_6910> parse(DynamicOps<T> ops, T input) {
            DataResult<Number> number = ops.getNumberValue(input);
            if (number.isSuccess()) return DataResult.success(new Constant(number.getOrThrow().doubleValue()));
            DataResult<String> ref = ops.getStringValue(input);
            if (ref.isSuccess()) {
                class_2960 id = class_2960.method_12829(ref.getOrThrow());
                Optional<class_6880<class_6910>> entry = id == null || !(ops instanceof class_6903<T> reg) ? Optional.empty()
                        : reg.registries().method_30530(class_7924.field_41240).method_10223(id);
                return entry.<DataResult<class_6910>>map(h -> DataResult.success(new class_7051(h)))
                        .orElseGet(() -> DataResult.error(() -> "unknown density function " + ref.getOrThrow()));
            }
            return ops.getMap(input).flatMap(map -> {
                T typeField = map.get("type");
                DataResult<String> type = typeField == null ? DataResult.error(() -> "no type") : ops.getStringValue(typeField);
                return type.flatMap(t -> {
                    class_2960 id = class_2960.method_12829(t);
                    // Only the types registered below (constant, y_clamped_gradient, add, mul,
                    // min, max and noise) are known here, so any other type the game defines is
                    // reported as unknown by this stub.
                    MapCodec<? extends class_6910> codec = id == null ? null : class_7923.field_41160.method_63535(id);
                    if (codec == null) return DataResult.error(() -> "unknown density function type " + t);
                    return codec.decode(ops, map).map(f -> (class_6910) f);
                });
            });
        }
    });

    /** A noise field written as its registry id, read back unseeded. */
    private static final Codec<class_6910.class_7270> NOISE = Codec.of(new Encoder<>() {
        // The game's noise field also accepts noise parameters written inline, but this stub only
        // writes and reads a registry id and fails on inline parameters.
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_6910.class_7270 noise) {
            return noise.comp_662().method_40230()
                    .map(k -> DataResult.success(ops.createString(k.method_29177().toString())))
                    .orElseGet(() -> DataResult.error(() -> "inline noise parameters"));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_6910.class_7270> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input).flatMap(s -> {
                class_2960 id = class_2960.method_12829(s);
                Optional<class_6880<class_5216.class_5487>> entry = id == null || !(ops instanceof class_6903<T> reg) ? Optional.empty()
                        : reg.registries().method_30530(class_7924.field_41244).method_10223(id);
                return entry.<DataResult<class_6910.class_7270>>map(h -> DataResult.success(new class_6910.class_7270(h, null)))
                        .orElseGet(() -> DataResult.error(() -> "unknown noise " + s));
            });
        }
    });

    private static <F extends class_6910> class_7243<F> register(String id, MapCodec<F> codec) {
        class_2378.method_10230(class_7923.field_41160, class_2960.method_12829(id), codec);
        return new class_7243<>(codec);
    }

    private static class_7243<Ap2> ap2(String type) {
        return register("minecraft:" + type, RecordCodecBuilder.mapCodec(i -> i.group(
                CODEC.fieldOf("argument1").forGetter(Ap2::argument1),
                CODEC.fieldOf("argument2").forGetter(Ap2::argument2)).apply(i, (a, b) -> new Ap2(type, a, b))));
    }

    static final class_7243<Constant> CONSTANT = register("minecraft:constant", RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.DOUBLE.fieldOf("argument").forGetter(Constant::argument)).apply(i, Constant::new)));
    static final class_7243<YClampedGradient> Y_CLAMPED_GRADIENT = register("minecraft:y_clamped_gradient",
            RecordCodecBuilder.mapCodec(i -> RecordCodecBuilder.join(List.of(
                    Codec.INT.fieldOf("from_y").forGetter(YClampedGradient::fromY),
                    Codec.INT.fieldOf("to_y").forGetter(YClampedGradient::toY),
                    Codec.DOUBLE.fieldOf("from_value").forGetter(YClampedGradient::fromValue),
                    Codec.DOUBLE.fieldOf("to_value").forGetter(YClampedGradient::toValue)),
                    a -> new YClampedGradient((Integer) a[0], (Integer) a[1], (Double) a[2], (Double) a[3]))));
    static final Map<String, class_7243<Ap2>> AP2 = Map.of("add", ap2("add"), "mul", ap2("mul"), "min", ap2("min"), "max", ap2("max"));
    static final class_7243<Noise> NOISE_TYPE = register("minecraft:noise", RecordCodecBuilder.mapCodec(i -> i.group(
            NOISE.fieldOf("noise").forGetter(Noise::noise),
            Codec.DOUBLE.fieldOf("xz_scale").forGetter(Noise::xzScale),
            Codec.DOUBLE.fieldOf("y_scale").forGetter(Noise::yScale)).apply(i, Noise::new)));

    protected class_6916() {
    }

    /** A constant. */
    public record Constant(double argument) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            return argument;
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(this);
        }
        public class_7243<? extends class_6910> method_41062() {
            return CONSTANT;
        }
    }

    /** Linear in y between two heights, clamped beyond them. */
    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            double t = (ctx.comp_372() - (double) fromY) / ((double) toY - fromY);
            return t < 0.0 ? fromValue : t > 1.0 ? toValue : fromValue + t * (toValue - fromValue);
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(this);
        }
        public class_7243<? extends class_6910> method_41062() {
            return Y_CLAMPED_GRADIENT;
        }
    }

    /** Two functions combined: "add", "mul", "min" or "max". */
    public record Ap2(String type, class_6910 argument1, class_6910 argument2) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            double a = argument1.method_40464(ctx);
            return switch (type) {
                case "add" -> a + argument2.method_40464(ctx);
                case "mul" -> a == 0.0 ? 0.0 : a * argument2.method_40464(ctx);
                case "min" -> Math.min(a, argument2.method_40464(ctx));
                default -> Math.max(a, argument2.method_40464(ctx));
            };
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(new Ap2(type, argument1.method_40469(visitor), argument2.method_40469(visitor)));
        }
        public class_7243<? extends class_6910> method_41062() {
            return AP2.get(type);
        }
    }

    /** A noise read at the block position scaled by xzScale and yScale. */
    public record Noise(class_6910.class_7270 noise, double xzScale, double yScale) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            return noise.method_42356(ctx.comp_371() * xzScale, ctx.comp_372() * yScale, ctx.comp_373() * xzScale);
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(new Noise(visitor.method_42358(noise), xzScale, yScale));
        }
        public class_7243<? extends class_6910> method_41062() {
            return NOISE_TYPE;
        }
    }

    /** A function held by a registry entry (or directly). */
    public record class_7051(class_6880<class_6910> comp_468) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            return comp_468.comp_349().method_40464(ctx);
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            class_6910 mapped = comp_468.comp_349().method_40469(visitor);
            return visitor.apply(new class_7051(class_6880.method_40223(mapped)));
        }
        /** The type of the function it holds (the codec writes a registered holder as its id). */
        public class_7243<? extends class_6910> method_41062() {
            return comp_468.comp_349().method_41062();
        }
    }
}
