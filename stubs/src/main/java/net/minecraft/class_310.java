// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.concurrent.*;


public class class_310 implements Executor {
    public static class_310 method_1551() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_638 field_1687;
    public class_746 field_1724;
    public class_761 field_1769;
    public class_702 field_1713;
    public class_437 field_1755;
    public class_327 field_1772;
    public boolean method_1493() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_1144 method_1483() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_1507(class_437 screen) {
    }
    public int method_47599() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void execute(Runnable task) {
    }
    protected class_310() {
    }
}
