// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_3195 {
    protected class_3195() {
    }
    public record class_7149() {
    }
    public record class_7150(class_2338 comp_571) {
    }
}
