// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_3621 extends class_3609 {
    public class_3611 method_15750() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3611 method_15751() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2680 method_15790(class_3610 state) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3621() {
    }
    public static class class_3622 extends class_3621 {
        public class_3622() {
        }
    }
    public static class class_3623 extends class_3621 {
        public class_3623() {
        }
    }
}
