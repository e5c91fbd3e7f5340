// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.datafixers.util;

import java.util.function.*;


public abstract class Either<L, R> {
    public static <L, R> Either<L, R> left(L value) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <L, R> Either<L, R> right(R value) {
        throw new UnsupportedOperationException("stand-in");
    }
    public <C> C map(Function<? super L, ? extends C> l, Function<? super R, ? extends C> r) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected Either() {
    }
}
