// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Biome source: the biome at quart coordinates, from the climate there. */
public abstract class class_1966 {
    public class_6880<class_1959> method_38109(int qx, int qy, int qz, class_6544.class_6552 sampler) {
        return pick(sampler.method_40444(qx, qy, qz));
    }
    abstract class_6880<class_1959> pick(class_6544.class_6553 point);
    protected class_1966() {
    }
}
