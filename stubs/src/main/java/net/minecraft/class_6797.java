// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Placement modifier: turns one position into the positions a feature is placed at. */
public abstract class class_6797 {
    abstract List<class_2338> positions(class_5281 world, class_5819 random, class_2338 pos);
    protected class_6797() {
    }
}
