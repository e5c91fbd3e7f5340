// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** An int drawn from a random source: a constant or a uniform range. */
public abstract class class_6017 {
    public abstract int method_35008(class_5819 random);

    abstract int min();

    abstract int max();

    /** A plain int (a constant) or {"min_inclusive": a, "max_inclusive": b} (uniform); both ends within [min, max]. */
    public static Codec<class_6017> method_35004(int min, int max) {
        Codec<class_6017> uniform = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("min_inclusive").forGetter(class_6017::min),
                Codec.INT.fieldOf("max_inclusive").forGetter(class_6017::max)
        ).apply(i, (lo, hi) -> (class_6017) class_6019.method_35017(lo, hi)));
        return Codec.either(Codec.INT, uniform).comapFlatMap(either -> {
            class_6017 p = either.map(v -> (class_6017) class_6016.method_34998(v), u -> u);
            if (p.min() < min || p.max() > max || p.min() > p.max()) {
                return DataResult.error(() -> "Value provider out of range [" + min + ", " + max + "]");
            }
            return DataResult.success(p);
        }, p -> p instanceof class_6016 ? Either.left(p.min()) : Either.right(p));
    }

    protected class_6017() {
    }
}
