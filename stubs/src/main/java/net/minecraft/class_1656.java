// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


/** A player's abilities: may fly (field_7478) and flying (field_7479). */
public class class_1656 {
    public boolean field_7478;
    public boolean field_7479;
    protected class_1656() {
    }
}
