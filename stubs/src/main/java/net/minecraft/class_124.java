// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public enum class_124 {
    field_1054, field_1060, field_1061, field_1065, field_1067, field_1075, field_1080;
}
