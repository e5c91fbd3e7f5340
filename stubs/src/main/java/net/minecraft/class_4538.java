// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Level reads: biomes, heightmaps, chunks, registries, sea level, dimension. */
public interface class_4538 extends class_1920 {
    default class_6880<class_1959> method_23753(class_2338 pos) {
        return method_22387(pos.method_10263() >> 2, pos.method_10264() >> 2, pos.method_10260() >> 2);
    }
    class_6880<class_1959> method_22387(int qx, int qy, int qz);
    /** The resolver's colour for the biome at pos; the stand-in blends no neighbouring biomes of its own. */
    @Override
    default int method_23752(class_2338 pos, class_6539 resolver) {
        return resolver.getColor(method_23753(pos).comp_349(), pos.method_10263(), pos.method_10260());
    }
    int method_8624(class_2902.class_2903 type, int x, int z);
    boolean method_8393(int cx, int cz);
    class_5455 method_30349();
    int method_8615();
    class_2791 method_8392(int cx, int cz);
    class_2874 method_8597();
}
