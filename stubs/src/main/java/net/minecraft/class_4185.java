// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_4185 extends class_339 {
    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_4185() {
    }
    public interface class_4241 {
        void onPress(class_4185 button);
    }
    public static class class_7840 {
        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            throw new UnsupportedOperationException("stand-in");
        }
        public class_4185 method_46431() {
            throw new UnsupportedOperationException("stand-in");
        }
        protected class_7840() {
        }
    }
}
