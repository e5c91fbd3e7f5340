// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_332 {
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
    }
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_51421() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_51443() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_332() {
    }
}
