// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_6544 {
    public static long method_38665(float v) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_6544() {
    }
    public record class_6552() {
        public class_6544.class_6553 method_40444(int qx, int qy, int qz) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
    public record class_6553(long comp_112, long comp_113, long comp_114, long comp_115, long depth, long weirdness) {
    }
}
