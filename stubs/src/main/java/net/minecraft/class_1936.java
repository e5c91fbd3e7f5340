// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import net.minecraft.server.*;

/** Level access: chunk manager, server, particles, random, block writes. */
public interface class_1936 extends class_4538 {
    class_2802 method_8398();
    MinecraftServer method_8503();
    default void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }
    class_5819 method_8409();
    boolean method_8652(class_2338 pos, class_2680 state, int flags);
}
