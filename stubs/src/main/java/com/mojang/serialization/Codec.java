// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

import com.mojang.datafixers.util.*;
import java.util.*;
import java.util.function.*;


public interface Codec<A> extends Encoder<A> {
    public static final Codec<Boolean> BOOL = null;
    public static final Codec<Integer> INT = null;
    public static final Codec<String> STRING = null;
    public static Codec<Float> floatRange(float min, float max) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static Codec<Integer> intRange(int min, int max) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <F, S> Codec<Either<F, S>> either(Codec<F> first, Codec<S> second) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> elementCodec) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Codec<List<A>> listOf() {
        throw new UnsupportedOperationException("stand-in");
    }
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        throw new UnsupportedOperationException("stand-in");
    }
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        throw new UnsupportedOperationException("stand-in");
    }
    default MapCodec<A> fieldOf(String name) {
        throw new UnsupportedOperationException("stand-in");
    }
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        throw new UnsupportedOperationException("stand-in");
    }
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        throw new UnsupportedOperationException("stand-in");
    }
}
