// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.brigadier;

import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;


public interface Command<S> {
    int run(CommandContext<S> context) throws CommandSyntaxException;
}
