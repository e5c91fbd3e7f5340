// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** An argument's type: how one word of the command line reads as a value. */
public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
