// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.List;

/** A set of holders, in order. */
public interface class_6885<T> extends Iterable<class_6880<T>> {
    /** The holders, in order (the host builds holder sets with {@link #of}). */
    List<class_6880<T>> holders();

    static <T> class_6885<T> of(List<class_6880<T>> holders) {
        List<class_6880<T>> copy = List.copyOf(holders);
        return new class_6885<>() {
            @Override public List<class_6880<T>> holders() { return copy; }
            @Override public java.util.Iterator<class_6880<T>> iterator() { return copy.iterator(); }
        };
    }
}
