// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// A tooltip holds its text.
package net.minecraft;

public class class_7919 {
    private final class_2561 text;

    private class_7919(class_2561 text) {
        this.text = text;
    }
    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }
    public class_2561 text() {
        return text;
    }
    protected class_7919() {
        this.text = null;
    }
}
