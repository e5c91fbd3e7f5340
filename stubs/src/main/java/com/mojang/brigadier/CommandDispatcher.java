// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.tree.*;


public class CommandDispatcher<S> {
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected CommandDispatcher() {
    }
}
