// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public class class_3898 {
    public List<class_3222> method_17210(class_1923 pos, boolean onlyOnWatchDistanceEdge) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3898() {
    }
}
