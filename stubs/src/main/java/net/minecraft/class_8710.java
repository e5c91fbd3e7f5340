// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_8710 {
    class_8710.class_9154<? extends class_8710> method_56479();
    public record class_9154<T extends class_8710>(class_2960 id) {
    }
}
