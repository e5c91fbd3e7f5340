// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// A screen holds the widgets its init adds; rendering draws each of them into the draw context.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 {
    private final List<class_364> children = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_2561 field_22785;
    protected class_310 field_22787;

    /** Opens the screen at the given size: the client (may be null here), then init. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client != null && client.field_1772 != null ? client.field_1772 : class_327.INSTANCE;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }
    protected void method_25426() {
    }
    /** Draws every widget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_364 child : children) {
            if (child instanceof class_339 w) w.method_25394(context, mouseX, mouseY, delta);
        }
    }
    public void method_25419() {
    }
    public class_2561 method_25440() {
        return field_22785;
    }
    /** The widgets added since the last init, in order. */
    public List<class_364> method_25396() {
        return Collections.unmodifiableList(children);
    }
    protected void method_37067() {
        children.clear();
    }
    protected <T extends class_364> T method_37063(T child) {
        children.add(child);
        return child;
    }
    protected class_437() {
    }
}
