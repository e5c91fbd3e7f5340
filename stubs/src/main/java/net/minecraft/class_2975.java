// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.Map;

/** Configured feature: a feature and its config. */
public record class_2975<FC extends class_3037, F extends class_3031<FC>>(F comp_332, FC comp_333) {
    /** {"type": feature id, "config": the feature's config}; the feature comes from the feature registry. */
    public static final Codec<class_2975<?, ?>> CODEC = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_2975<?, ?> input) {
            return input.encode(ops);
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_2975<?, ?>> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> class_2960.field_25139.fieldOf("type").decode(ops, m).flatMap(id -> {
                class_3031<?> feature = class_7923.field_41144.method_63535(id);
                if (feature == null) return DataResult.error(() -> "Unknown feature type: " + id);
                return decode(feature, ops, m);
            }));
        }
    });

    private static <C extends class_3037, T> DataResult<class_2975<?, ?>> decode(class_3031<C> feature, DynamicOps<T> ops, Map<String, T> m) {
        return feature.configCodec.fieldOf("config").decode(ops, m).map(config -> new class_2975<>(feature, config));
    }
    private <T> DataResult<T> encode(DynamicOps<T> ops) {
        class_2960 id = class_7923.field_41144.method_10221(comp_332);
        if (id == null) return DataResult.error(() -> "Unregistered feature " + comp_332);
        return comp_332.configCodec.encodeStart(ops, comp_333)
                .map(config -> ops.createMap(Map.of("type", ops.createString(id.toString()), "config", config)));
    }

    public boolean method_12862(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin) {
        return comp_332.method_13151(new class_5821<>(world, generator, random, origin, comp_333));
    }
}
