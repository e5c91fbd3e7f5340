// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.*;


public class IntegerArgumentType implements ArgumentType<Integer> {
    public static IntegerArgumentType integer(int min, int max) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int getInteger(CommandContext<?> context, String name) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected IntegerArgumentType() {
    }
}
