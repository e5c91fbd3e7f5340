// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2400 extends class_2396<class_2400> implements class_2394 {
    protected class_2400() {
    }
}
