// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Placed feature: a configured feature and its placement modifiers. */
public record class_6796(class_6880<class_2975<?, ?>> comp_334, java.util.List<class_6797> comp_335) {
    /**
     * {"feature": configured feature id, "placement": [modifiers]}, the feature taken from the registry given. The
     * stand-in has no placement modifier types, so it reads an empty placement list only.
     */
    public static Codec<class_6796> codec(class_2378<class_2975<?, ?>> configured) {
        Codec<class_6880<class_2975<?, ?>>> feature = class_2960.field_25139.comapFlatMap(
                id -> configured.method_10223(id).<DataResult<class_6880<class_2975<?, ?>>>>map(DataResult::success)
                        .orElseGet(() -> DataResult.error(() -> "Unknown configured feature: " + id)),
                holder -> holder.method_40230().get().method_29177());
        Codec<java.util.List<class_6797>> placement = Codec.of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, java.util.List<class_6797> input) {
                return input.isEmpty() ? DataResult.success(ops.createList(java.util.List.of()))
                        : DataResult.error(() -> "Placement modifiers cannot be written by the stand-in: " + input);
            }
        }, new Decoder<>() {
            @Override public <T> DataResult<java.util.List<class_6797>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(l -> l.isEmpty() ? DataResult.success(java.util.List.<class_6797>of())
                        : DataResult.error(() -> "Unknown placement modifier types: " + l));
            }
        });
        return RecordCodecBuilder.create(i -> i.group(
                feature.fieldOf("feature").forGetter(class_6796::comp_334),
                placement.optionalFieldOf("placement", java.util.List.of()).forGetter(class_6796::comp_335)
        ).apply(i, class_6796::new));
    }
    /** Places the configured feature at each position the modifiers give from origin; true when any placed. */
    public boolean place(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin) {
        java.util.List<class_2338> positions = java.util.List.of(origin);
        for (class_6797 modifier : comp_335) {
            java.util.List<class_2338> next = new java.util.ArrayList<>();
            for (class_2338 pos : positions) next.addAll(modifier.positions(world, random, pos));
            positions = next;
        }
        boolean any = false;
        for (class_2338 pos : positions) any |= comp_334.comp_349().method_12862(world, generator, random, pos);
        return any;
    }
}
