// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Chunk section position; packs to a long as 22 bits x, 22 bits z, 20 bits y. */
public class class_4076 extends class_2382 {
    public static long method_18685(int sx, int sy, int sz) {
        return ((long) sx & 0x3FFFFFL) << 42 | ((long) sy & 0xFFFFFL) | ((long) sz & 0x3FFFFFL) << 20;
    }
    public static int method_18686(long packed) {
        return (int) (packed >> 42);
    }
    public static int method_18689(long packed) {
        return (int) (packed << 44 >> 44);
    }
    public static int method_18690(long packed) {
        return (int) (packed << 22 >> 42);
    }
    protected class_4076() {
    }
}
