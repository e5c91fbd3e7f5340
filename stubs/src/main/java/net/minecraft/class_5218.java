// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A path inside the world folder. */
public class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");
    final String relative;

    private class_5218(String relative) {
        this.relative = relative;
    }
    protected class_5218() {
        this(".");
    }
}
