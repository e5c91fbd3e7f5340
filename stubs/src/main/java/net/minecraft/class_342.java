// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.function.*;


public class class_342 extends class_339 {
    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
    }
    public void method_1880(int maxLength) {
    }
    public void method_1852(String text) {
    }
    public void method_1863(Consumer<String> listener) {
    }
    protected class_342() {
    }
}
