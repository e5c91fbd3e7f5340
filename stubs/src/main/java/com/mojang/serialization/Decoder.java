// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

/** Reads a value from a data format. */
public interface Decoder<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
