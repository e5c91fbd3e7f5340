// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public interface class_6880<T> {
    T comp_349();
    default Optional<class_5321<T>> method_40230() {
        throw new UnsupportedOperationException("stand-in");
    }
    default boolean method_40220(class_6862<T> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
    default boolean method_40225(class_5321<T> key) {
        throw new UnsupportedOperationException("stand-in");
    }
}
