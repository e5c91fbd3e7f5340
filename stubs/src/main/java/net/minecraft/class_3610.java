// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Fluid state: a fluid and its level and falling values. */
public class class_3610 extends class_2688<class_3611, class_3610> {
    class_3610(class_3611 fluid, Map<class_2769<?>, Comparable<?>> values) {
        super(fluid, values);
    }
    public class_3611 method_15772() {
        return owner;
    }
    public boolean method_15771() {
        return owner.still(this);
    }
    public boolean method_15769() {
        return owner == class_3612.field_15906;
    }
    /** 8 for a source, 1..8 for flowing, 0 for empty. */
    public int method_15761() {
        return owner.level(this);
    }
    /** Whether the fluid is in the tag, as the fluid registry binds it. */
    public boolean method_15767(class_6862<class_3611> tag) {
        return class_7923.field_41173.entryOf(owner).map(h -> h.method_40220(tag)).orElse(false);
    }
    public class_243 method_15758(class_1922 world, class_2338 pos) {
        return owner.method_15782(world, pos, this);
    }
    /** 1 under the same fluid, else level / 9. */
    public float method_15763(class_1922 world, class_2338 pos) {
        if (method_15769()) return 0f;
        return owner.method_15780(world.method_8316(pos.method_10084()).method_15772()) ? 1f : method_15761() / 9f;
    }
    protected class_3610() {
    }
}
