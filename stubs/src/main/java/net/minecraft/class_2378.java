// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public interface class_2378<T> extends Iterable<T> {
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        throw new UnsupportedOperationException("stand-in");
    }
    default T method_63535(class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Optional<T> method_17966(class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Optional<T> method_31189(class_5321<T> key) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Optional<class_6880<T>> method_10223(class_2960 id) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Optional<class_6880<T>> method_46746(class_5321<T> key) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_2960 method_10221(T value) {
        throw new UnsupportedOperationException("stand-in");
    }
    default Set<Map.Entry<class_5321<T>, T>> method_29722() {
        throw new UnsupportedOperationException("stand-in");
    }
}
