// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.brigadier.context;


public class CommandContext<S> {
    public S getSource() {
        throw new UnsupportedOperationException("stand-in");
    }
    public <V> V getArgument(String name, Class<V> clazz) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected CommandContext() {
    }
}
