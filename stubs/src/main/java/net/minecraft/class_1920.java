// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


/** A view blocks are drawn from: block reads and the colours of biomes. */
public interface class_1920 extends class_1922 {
    /** The colour the resolver gives at pos. */
    int method_23752(class_2338 pos, class_6539 resolver);
}
