// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Bottom and top build height: y -64 to 319 unless a view says otherwise. */
public interface class_5539 {
    default int method_31607() {
        return class_2791.BOTTOM;
    }
    default int method_31600() {
        return class_2791.BOTTOM + class_2791.HEIGHT - 1;
    }
}
