// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A registry with a default entry in the host; the stand-in treats it as a plain registry. */
public interface class_7922<T> extends class_2378<T> {
}
