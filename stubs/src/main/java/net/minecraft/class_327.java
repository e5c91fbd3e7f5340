// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// The text renderer: every character is 6 pixels wide, as most of the game's font is.
package net.minecraft;

public class class_327 {
    /** The one text renderer of the stand-in client. */
    public static final class_327 INSTANCE = new class_327();

    public int method_1727(String text) {
        return text.length() * 6;
    }
    protected class_327() {
    }
}
