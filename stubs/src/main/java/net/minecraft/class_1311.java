// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Spawn group: monster, creature, ambient, water creature, water ambient, underground water creature, axolotls, misc. */
public enum class_1311 {
    field_6302, field_6294, field_6303, field_6300, field_24460, field_30092, field_34447, field_17715;
}
