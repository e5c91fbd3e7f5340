// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;

/** A density function: a value at each block position, built as a tree of the types in {@link class_6916}. */
public interface class_6910 {
    /** Encodes a function as JSON-like data: a registered reference as its id, anything else by its type. */
    public static final Codec<class_6910> field_37059 = class_6916.CODEC;
    /** The value at a block position. */
    double method_40464(class_6910.class_6912 ctx);
    /** Rebuilds the tree bottom-up, each node (children already mapped) handed to the visitor. */
    class_6910 method_40469(class_6910.class_6915 visitor);
    /** This function's type codec. */
    class_7243<? extends class_6910> method_41062();

    /** A block position. */
    public interface class_6912 {
        int comp_371();
        int comp_372();
        int comp_373();
    }
    public record class_6914(int comp_371, int comp_372, int comp_373) implements class_6910.class_6912 {
    }
    /** Visits every node of a tree, and every noise it samples. */
    public interface class_6915 {
        class_6910 apply(class_6910 fn);
        default class_6910.class_7270 method_42358(class_6910.class_7270 noise) {
            return noise;
        }
    }
    /** A noise as a density function reads it: its registry entry and the noise seeded for the world (null until seeded). */
    public record class_7270(class_6880<class_5216.class_5487> comp_662, class_5216 comp_663) {
        public double method_42356(double x, double y, double z) {
            return comp_663 == null ? 0.0 : comp_663.sample(x, y, z);
        }
    }
}
