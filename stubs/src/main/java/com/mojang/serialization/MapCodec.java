// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

import com.mojang.serialization.codecs.*;
import java.util.function.*;


public abstract class MapCodec<A> {
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected MapCodec() {
    }
}
