// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Boolean state property. */
public class class_2746 extends class_2769<Boolean> {
    class_2746(String name) {
        super(name, List.of(false, true));
    }
    protected class_2746() {
    }
}
