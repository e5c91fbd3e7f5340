// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.function.*;


public class class_2168 {
    public class_3218 method_9225() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_243 method_9222() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
    }
    public void method_9213(class_2561 message) {
    }
    protected class_2168() {
    }
}
