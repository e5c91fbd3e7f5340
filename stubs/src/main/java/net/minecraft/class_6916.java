// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_6916 {
    protected class_6916() {
    }
    public record class_7051(class_6880<class_6910> comp_468) implements class_6910 {
    }
}
