// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Block and fluid reads by position. */
public interface class_1922 extends class_5539 {
    class_2680 method_8320(class_2338 pos);
    class_3610 method_8316(class_2338 pos);
}
