// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Read view of a container of values on a cube of cells. */
public interface class_7522<T> {
    /** The value at local cell x, y, z. */
    T get(int x, int y, int z);
}
