// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Text formatting: colours and styles, each with its section-sign code. */
public enum class_124 {
    field_1054('e', true),  // yellow
    field_1060('a', true),  // green
    field_1061('c', true),  // red
    field_1065('6', true),  // gold
    field_1067('l', false), // bold
    field_1075('b', true),  // aqua
    field_1080('7', true);  // gray

    private final char code;
    private final boolean color;

    class_124(char code, boolean color) {
        this.code = code;
        this.color = color;
    }

    public char code() {
        return code;
    }

    public boolean isColor() {
        return color;
    }

    @Override public String toString() {
        return "\u00a7" + code;
    }
}
