// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Values on a size^3 cube of cells. */
public class class_2841<T> implements class_7522<T> {
    private final int size;
    private final Object[] cells;

    class_2841(int size, T fill) {
        this.size = size;
        this.cells = new Object[size * size * size];
        Arrays.fill(cells, fill);
    }
    private int index(int x, int y, int z) {
        return (y * size + z) * size + x;
    }
    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) cells[index(x, y, z)];
    }
    /** Sets the value and returns the one it replaced. */
    @SuppressWarnings("unchecked")
    public T method_12328(int x, int y, int z, T value) {
        int i = index(x, y, z);
        T old = (T) cells[i];
        cells[i] = value;
        return old;
    }
    protected class_2841() {
        this(1, null);
    }
}
