// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public interface class_6910 {
    public static final Codec<class_6910> field_37059 = null;
    default double method_40464(class_6910.class_6912 ctx) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_6910 method_40469(class_6910.class_6915 visitor) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_7243<? extends class_6910> method_41062() {
        throw new UnsupportedOperationException("stand-in");
    }
    public interface class_6912 {
        int comp_371();
        int comp_372();
        int comp_373();
    }
    public record class_6914(int comp_371, int comp_372, int comp_373) implements class_6910.class_6912 {
    }
    public interface class_6915 {
        class_6910 apply(class_6910 fn);
        default class_6910.class_7270 method_42358(class_6910.class_7270 noise) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
    public record class_7270(class_6880<class_5216.class_5487> comp_662, class_5216 comp_663) {
        public double method_42356(double x, double y, double z) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
