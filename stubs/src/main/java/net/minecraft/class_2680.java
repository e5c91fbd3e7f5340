// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.*;


public class class_2680 extends class_2688<class_2248, class_2680> {
    public static final Codec<class_2680> field_24734 = null;
    public class_2248 method_26204() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_26164(class_6862<class_2248> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_27852(class_2248 block) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3610 method_26227() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_26215() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_45474() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_26184(class_4538 world, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_26234(class_1922 world, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_26206(class_1922 world, class_2338 pos, class_2350 face) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2680 method_26185(class_2415 mirror) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2680 method_26186(class_2470 rotation) {
        throw new UnsupportedOperationException("stand-in");
    }
    public Collection<class_2769<?>> method_28501() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2680() {
    }
}
