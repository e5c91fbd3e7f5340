// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public class class_3324 {
    public int method_14568() {
        throw new UnsupportedOperationException("stand-in");
    }
    public List<class_3222> method_14571() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3324() {
    }
}
