// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_322 {
    int getColor(class_2680 state, class_1920 view, class_2338 pos, int tintIndex);
}
