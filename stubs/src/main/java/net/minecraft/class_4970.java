// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_4970 {
    protected class_4970() {
    }
    public static class class_2251 {
        public static class_4970.class_2251 method_9630(class_4970 block) {
            throw new UnsupportedOperationException("stand-in");
        }
        public class_4970.class_2251 method_31710(class_3620 color) {
            throw new UnsupportedOperationException("stand-in");
        }
        public class_4970.class_2251 method_63500(class_5321<class_2248> key) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected class_2251() {
        }
    }
}
