// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.UUID;


public class class_3222 extends class_1309 {
    public UUID method_5667() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2561 method_5477() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3218 method_51469() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_64398(class_2561 p0) {
    }
    protected class_3222() {
    }
}
