// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
    }
    public class_2338 method_10084() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10086(int n) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10074() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10087(int n) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10069(int dx, int dy, int dz) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10081(class_2382 other) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10093(class_2350 dir) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10079(class_2350 dir, int n) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static long method_10064(int x, int y, int z) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_10061(long packed) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_10071(long packed) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static int method_10083(long packed) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static class_2338 method_49637(double x, double y, double z) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2338 method_10062() {
        throw new UnsupportedOperationException("stand-in");
    }
    public static final Codec<class_2338> field_25064 = null;
    protected class_2338() {
    }
    public static class class_2339 extends class_2338 {
        public class_2339() {
        }
        public class_2338.class_2339 method_10103(int x, int y, int z) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
