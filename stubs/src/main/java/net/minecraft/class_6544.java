// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Climate: the six parameters biomes are chosen by. */
public class class_6544 {
    /** A climate value quantized to the long the biome lookup compares. */
    public static long method_38665(float v) {
        return (long) (v * 10000.0F);
    }
    protected class_6544() {
    }
    /** Samples the six climate functions at a quart position. */
    public record class_6552(class_6910 temperature, class_6910 humidity, class_6910 continentalness, class_6910 erosion,
                             class_6910 depth, class_6910 weirdness) {
        public class_6544.class_6553 method_40444(int qx, int qy, int qz) {
            class_6910.class_6914 at = new class_6910.class_6914(qx << 2, qy << 2, qz << 2);
            return new class_6544.class_6553(q(temperature, at), q(humidity, at), q(continentalness, at), q(erosion, at),
                    q(depth, at), q(weirdness, at));
        }
        private static long q(class_6910 fn, class_6910.class_6914 at) {
            return class_6544.method_38665((float) fn.method_40464(at));
        }
    }
    /** A climate point: temperature, humidity, continentalness, erosion, depth, weirdness. */
    public record class_6553(long comp_112, long comp_113, long comp_114, long comp_115, long depth, long weirdness) {
    }
}
