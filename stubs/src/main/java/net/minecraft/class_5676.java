// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;
import java.util.function.*;


public class class_5676<T> extends class_339 {
    public static class_5676.class_5677<Boolean> method_32614(boolean initial) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <T> class_5676.class_5677<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_5676() {
    }
    public static class class_5677<T> {
        public class_5676.class_5677<T> method_32620(Collection<T> values) {
            throw new UnsupportedOperationException("stand-in");
        }
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label, class_5676.class_5678<T> callback) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected class_5677() {
        }
    }
    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
