// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Block to quart (biome cell) coordinates. */
public class class_5742 {
    public static int method_33100(int blockCoord) {
        return blockCoord >> 2;
    }
    protected class_5742() {
    }
}
