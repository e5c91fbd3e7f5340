// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.datafixers.util;

import java.util.function.Function;

/** One of two values: a left or a right. */
public abstract class Either<L, R> {
    protected Either() {
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>() {
            @Override public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) { return l.apply(value); }
            @Override public String toString() { return "Left[" + value + "]"; }
        };
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>() {
            @Override public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) { return r.apply(value); }
            @Override public String toString() { return "Right[" + value + "]"; }
        };
    }

    public abstract <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r);
}
