// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Random source. */
public interface class_5819 {
    /** A source seeded from the clock. */
    public static class_5819 method_43047() {
        return new class_6677(System.nanoTime() ^ 0x5DEECE66DL);
    }
    int method_43048(int bound);
    float method_43057();
    double method_43058();
    boolean method_43056();
    /** A splitter that derives sources from this one's next value. */
    class_6574 method_38421();
}
