// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public interface class_5455 {
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        throw new UnsupportedOperationException("stand-in");
    }
    default <E> Optional<class_2378<E>> method_46759(class_5321<? extends class_2378<? extends E>> key) {
        throw new UnsupportedOperationException("stand-in");
    }
}
