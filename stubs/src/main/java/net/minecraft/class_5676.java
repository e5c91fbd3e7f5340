// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// A cycling button: a press moves to the next value, shows "label: value" and calls back.
package net.minecraft;

import java.util.*;
import java.util.function.*;

public class class_5676<T> extends class_339 {
    private final class_2561 label;
    private final Function<T, class_2561> valueToText;
    private final List<T> values;
    private final class_5676.class_5678<T> callback;
    private T value;

    private class_5676(int x, int y, int width, int height, class_2561 label, Function<T, class_2561> valueToText,
                       List<T> values, T value, class_5676.class_5678<T> callback) {
        super(x, y, width, height, label);
        this.label = label;
        this.valueToText = valueToText;
        this.values = values;
        this.callback = callback;
        this.value = value;
        method_25355(message());
    }
    public static class_5676.class_5677<Boolean> method_32614(boolean initial) {
        // Labels the two values with the literal strings "ON" and "OFF", while the game uses its
        // translated on and off texts.
        return new class_5677<Boolean>(b -> class_2561.method_43470(b ? "ON" : "OFF"), initial)
            .method_32620(List.of(Boolean.TRUE, Boolean.FALSE));
    }
    public static <T> class_5676.class_5677<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        return new class_5677<>(valueToText, initial);
    }
    public T method_32603() {
        return value;
    }
    /** Presses the button: the next value, wrapping, then the callback. */
    public void method_25306() {
        if (!field_22763 || !field_22764 || values.isEmpty()) return;
        // Always steps forward to the next value; in the game, a press with shift held steps back
        // instead.
        value = values.get((values.indexOf(value) + 1) % values.size());
        method_25355(message());
        callback.onValueChange(this, value);
    }
    private class_2561 message() {
        return class_2561.method_43470(label.getString() + ": " + valueToText.apply(value).getString());
    }
    protected class_5676() {
        this.label = null;
        this.valueToText = null;
        this.values = List.of();
        this.callback = null;
    }
    public static class class_5677<T> {
        private final Function<T, class_2561> valueToText;
        private final T initial;
        private List<T> values = List.of();

        class_5677(Function<T, class_2561> valueToText, T initial) {
            this.valueToText = valueToText;
            this.initial = initial;
        }
        public class_5676.class_5677<T> method_32620(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label, class_5676.class_5678<T> callback) {
            return new class_5676<>(x, y, width, height, label, valueToText, values, initial, callback);
        }
    }
    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
