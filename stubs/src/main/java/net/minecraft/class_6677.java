// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Seeded random source. */
public class class_6677 implements class_5819 {
    private final Random random;

    public class_6677(long seed) {
        this.random = new Random(seed);
    }
    public int method_43048(int bound) {
        return random.nextInt(bound);
    }
    public float method_43057() {
        return random.nextFloat();
    }
    public double method_43058() {
        return random.nextDouble();
    }
    public boolean method_43056() {
        return random.nextBoolean();
    }
    public class_6574 method_38421() {
        long seed = random.nextLong();
        return name -> new class_6677(seed ^ mix(name.hashCode()));
    }
    private static long mix(long v) {
        v = (v ^ (v >>> 30)) * 0xBF58476D1CE4E5B9L;
        v = (v ^ (v >>> 27)) * 0x94D049BB133111EBL;
        return v ^ (v >>> 31);
    }
    protected class_6677() {
        this(0L);
    }
}
