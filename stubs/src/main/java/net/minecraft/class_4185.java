// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// A button: a press runs its action when it is active.
package net.minecraft;

public class class_4185 extends class_339 {
    private final class_4185.class_4241 onPress;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4185.class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }
    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        return new class_7840(message, onPress);
    }
    /** Presses the button, as a click on it does. */
    public void method_25306() {
        if (field_22763 && field_22764) onPress.onPress(this);
    }
    public interface class_4241 {
        void onPress(class_4185 button);
    }
    public static class class_7840 {
        private final class_2561 message;
        private final class_4185.class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4185.class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }
        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
