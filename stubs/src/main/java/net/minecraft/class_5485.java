// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public class class_5485 {
    public List<class_6885<class_6796>> method_30983() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_5485() {
    }
}
