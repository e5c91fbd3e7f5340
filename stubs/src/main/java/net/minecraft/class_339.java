// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// A widget: where it sits, its message, tooltip, and whether it is active and visible.
package net.minecraft;

public abstract class class_339 implements class_364 {
    private int x;
    private int y;
    private int width;
    private int height;
    private class_2561 message;
    private class_7919 tooltip;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }
    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }
    public class_7919 method_51254() {
        return tooltip;
    }
    public class_2561 method_25369() {
        return message;
    }
    public void method_25355(class_2561 message) {
        this.message = message;
    }
    public int method_46426() {
        return x;
    }
    public int method_46427() {
        return y;
    }
    public int method_25368() {
        return width;
    }
    public int method_25364() {
        return height;
    }
    /** Draws the message centred in the widget, grey when inactive. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        context.method_27534(class_327.INSTANCE, method_25369(), x + width / 2, y + (height - 8) / 2,
            field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
    protected class_339() {
    }
}
