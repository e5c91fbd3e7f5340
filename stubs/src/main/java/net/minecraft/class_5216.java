// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_5216 {
    protected class_5216() {
    }
    public record class_5487(int comp_516, it.unimi.dsi.fastutil.doubles.DoubleList comp_517) {
    }
}
