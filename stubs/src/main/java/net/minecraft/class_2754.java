// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Enum state property over all constants of the enum. */
public class class_2754<T extends Enum<T>> extends class_2769<T> {
    class_2754(String name, Class<T> type) {
        super(name, Arrays.asList(type.getEnumConstants()));
    }
    protected class_2754() {
    }
}
