// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

import java.util.*;
import java.util.function.*;


public interface DataResult<R> {
    public static <R> DataResult<R> success(R value) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <R> DataResult<R> error(Supplier<String> message) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Optional<R> result() {
        throw new UnsupportedOperationException("stand-in");
    }
    default Optional<?> error() {
        throw new UnsupportedOperationException("stand-in");
    }
}
