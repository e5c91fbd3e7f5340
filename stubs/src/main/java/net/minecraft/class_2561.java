// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A text component. */
public interface class_2561 {
    /** A text of the literal string. */
    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** The plain text, without formatting. */
    String getString();
}
