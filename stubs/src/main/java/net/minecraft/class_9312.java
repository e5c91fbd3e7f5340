// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** The context a chunk step runs in: the level its chunk belongs to. */
public record class_9312(class_3218 comp_2445) {
}
