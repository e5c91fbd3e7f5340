// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_243 {
    public class_243(double x, double y, double z) {
    }
    public double field_1352;
    public double field_1351;
    public double field_1350;
    public class_243 method_1021(double f) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static final class_243 field_1353 = null;
    public double method_1027() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_243 method_1029() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_243() {
    }
}
