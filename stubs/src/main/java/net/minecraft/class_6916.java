// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;

import java.util.*;

/** The density-function types the stand-in terrain is built of, and the codec that writes them. */
public class class_6916 {
    /** The density-function codec ({@code class_6910.field_37059}). */
    static final Codec<class_6910> CODEC = null;

    protected class_6916() {
    }

    /** A constant. */
    public record Constant(double argument) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            return argument;
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(this);
        }
        public class_7243<? extends class_6910> method_41062() {
            return null;
        }
    }

    /** Linear in y between two heights, clamped beyond them. */
    public record YClampedGradient(int fromY, int toY, double fromValue, double toValue) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            double t = (ctx.comp_372() - (double) fromY) / ((double) toY - fromY);
            return t < 0.0 ? fromValue : t > 1.0 ? toValue : fromValue + t * (toValue - fromValue);
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(this);
        }
        public class_7243<? extends class_6910> method_41062() {
            return null;
        }
    }

    /** Two functions combined: "add", "mul", "min" or "max". */
    public record Ap2(String type, class_6910 argument1, class_6910 argument2) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            double a = argument1.method_40464(ctx);
            return switch (type) {
                case "add" -> a + argument2.method_40464(ctx);
                case "mul" -> a == 0.0 ? 0.0 : a * argument2.method_40464(ctx);
                case "min" -> Math.min(a, argument2.method_40464(ctx));
                default -> Math.max(a, argument2.method_40464(ctx));
            };
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(new Ap2(type, argument1.method_40469(visitor), argument2.method_40469(visitor)));
        }
        public class_7243<? extends class_6910> method_41062() {
            return null;
        }
    }

    /** A noise read at the block position scaled by xzScale and yScale. */
    public record Noise(class_6910.class_7270 noise, double xzScale, double yScale) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            return noise.method_42356(ctx.comp_371() * xzScale, ctx.comp_372() * yScale, ctx.comp_373() * xzScale);
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            return visitor.apply(new Noise(visitor.method_42358(noise), xzScale, yScale));
        }
        public class_7243<? extends class_6910> method_41062() {
            return null;
        }
    }

    /** A function held by a registry entry (or directly). */
    public record class_7051(class_6880<class_6910> comp_468) implements class_6910 {
        public double method_40464(class_6910.class_6912 ctx) {
            return comp_468.comp_349().method_40464(ctx);
        }
        public class_6910 method_40469(class_6910.class_6915 visitor) {
            class_6910 mapped = comp_468.comp_349().method_40469(visitor);
            return visitor.apply(new class_7051(new class_6880<class_6910>() {
                public class_6910 comp_349() {
                    return mapped;
                }
                public Optional<class_5321<class_6910>> method_40230() {
                    return Optional.empty();
                }
            }));
        }
        public class_7243<? extends class_6910> method_41062() {
            return null;
        }
    }
}
