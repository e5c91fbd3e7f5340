// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_1297 {
    public class_1937 method_73183() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_5799() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_24515() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_1299<?> method_5864() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_243 method_18798() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_18800(double vx, double vy, double vz) {
    }
    public float method_17682() {
        throw new UnsupportedOperationException("stand-in");
    }
    public double method_23317() {
        throw new UnsupportedOperationException("stand-in");
    }
    public double method_23318() {
        throw new UnsupportedOperationException("stand-in");
    }
    public double method_23321() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_31477() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_31478() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_31479() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_5814(double x, double y, double z) {
    }
    public void method_5784(class_1313 type, class_243 movement) {
    }
    public class_238 method_5829() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int field_6012;
    public double field_6017;
    protected class_1297() {
    }
}
