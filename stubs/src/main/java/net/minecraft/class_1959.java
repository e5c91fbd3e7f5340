// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_1959 {
    public float method_8712() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_8687() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_8711(double x, double z) {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_8698() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_39927(class_2338 pos, int seaLevel) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_33599(class_2338 pos, int seaLevel) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_5485 method_30970() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_5483 method_30966() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1959() {
    }
    public record class_5482(float comp_846) {
    }
}
