// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// A text box: holds its text up to the maximum length and tells its listener of each change.
package net.minecraft;

import java.util.function.*;

public class class_342 extends class_339 {
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> listener;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }
    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }
    /** Sets the text, cut to the maximum length; the listener hears of a change. */
    public void method_1852(String text) {
        String cut = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (cut.equals(this.text)) return;
        this.text = cut;
        if (listener != null) listener.accept(cut);
    }
    public String method_1882() {
        return text;
    }
    public void method_1863(Consumer<String> listener) {
        this.listener = listener;
    }
    /** Draws the text at the box's left edge. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        context.method_25303(class_327.INSTANCE, text, method_46426() + 4, method_46427() + (method_25364() - 8) / 2, 0xE0E0E0);
    }
    protected class_342() {
    }
}
