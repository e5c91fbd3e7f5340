// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

/** A kind of saved data: its file id, how to make a fresh one and its codec. */
public class class_10741<T extends class_18> {
    private final String id;
    private final Supplier<T> constructor;
    private final Codec<T> codec;

    public class_10741(String id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
        this.id = id;
        this.constructor = constructor;
        this.codec = codec;
    }

    public String id() {
        return id;
    }

    public Supplier<T> constructor() {
        return constructor;
    }

    public Codec<T> codec() {
        return codec;
    }
}
