// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;

/** Block position; offsets give new positions. Packs to a long as 26 bits x, 26 bits z, 12 bits y. */
public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }
    public class_2338 method_10084() {
        return method_10086(1);
    }
    public class_2338 method_10086(int n) {
        return method_10069(0, n, 0);
    }
    public class_2338 method_10074() {
        return method_10087(1);
    }
    public class_2338 method_10087(int n) {
        return method_10069(0, -n, 0);
    }
    public class_2338 method_10069(int dx, int dy, int dz) {
        return new class_2338(x + dx, y + dy, z + dz);
    }
    public class_2338 method_10081(class_2382 other) {
        return method_10069(other.method_10263(), other.method_10264(), other.method_10260());
    }
    public class_2338 method_10093(class_2350 dir) {
        return method_10079(dir, 1);
    }
    public class_2338 method_10079(class_2350 dir, int n) {
        return method_10069(dir.method_10148() * n, dir.method_10164() * n, dir.method_10165() * n);
    }
    public static long method_10064(int x, int y, int z) {
        return ((long) x & 0x3FFFFFFL) << 38 | ((long) z & 0x3FFFFFFL) << 12 | ((long) y & 0xFFFL);
    }
    public static int method_10061(long packed) {
        return (int) (packed >> 38);
    }
    public static int method_10071(long packed) {
        return (int) (packed << 52 >> 52);
    }
    public static int method_10083(long packed) {
        return (int) (packed << 26 >> 38);
    }
    public static class_2338 method_49637(double x, double y, double z) {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }
    public class_2338 method_10062() {
        return this;
    }
    /** [x, y, z]. */
    public static final Codec<class_2338> field_25064 = Codec.INT.listOf().comapFlatMap(
            l -> l.size() == 3 ? DataResult.success(new class_2338(l.get(0), l.get(1), l.get(2)))
                    : DataResult.error(() -> "A position needs 3 ints: " + l),
            p -> java.util.List.of(p.method_10263(), p.method_10264(), p.method_10260()));
    protected class_2338() {
    }
    /** A position that is moved in place, used as a cursor. */
    public static class class_2339 extends class_2338 {
        public class_2339() {
            super(0, 0, 0);
        }
        public class_2338.class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }
        @Override
        public class_2338 method_10062() {
            return new class_2338(x, y, z);
        }
    }
}
