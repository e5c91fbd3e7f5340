// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.*;
import java.util.function.*;


public abstract class ArgumentBuilder<S, T extends com.mojang.brigadier.builder.ArgumentBuilder<S, T>> {
    public T then(ArgumentBuilder<S, ?> argument) {
        throw new UnsupportedOperationException("stand-in");
    }
    public T executes(Command<S> command) {
        throw new UnsupportedOperationException("stand-in");
    }
    public T requires(Predicate<S> requirement) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected ArgumentBuilder() {
    }
}
