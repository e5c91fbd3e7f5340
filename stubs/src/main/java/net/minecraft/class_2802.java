// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** A level's loaded chunks by position. */
public abstract class class_2802 {
    final Map<Long, class_2818> loaded = new LinkedHashMap<>();

    static long key(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xFFFFFFFFL);
    }
    /** The loaded chunk, or null; the server's cache generates it when create is set. */
    public class_2818 method_12126(int cx, int cz, boolean create) {
        return loaded.get(key(cx, cz));
    }
    public boolean method_12123(int cx, int cz) {
        return loaded.containsKey(key(cx, cz));
    }
    public int method_14151() {
        return loaded.size();
    }
    /** The loaded chunks, in load order. */
    public Collection<class_2818> chunks() {
        return List.copyOf(loaded.values());
    }
    protected class_2802() {
    }
}
