// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public interface class_4538 extends class_1920 {
    default class_6880<class_1959> method_23753(class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_6880<class_1959> method_22387(int qx, int qy, int qz) {
        throw new UnsupportedOperationException("stand-in");
    }
    default int method_8624(class_2902.class_2903 type, int x, int z) {
        throw new UnsupportedOperationException("stand-in");
    }
    default boolean method_8393(int cx, int cz) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_5455 method_30349() {
        throw new UnsupportedOperationException("stand-in");
    }
    default int method_8615() {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_2791 method_8392(int cx, int cz) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_2874 method_8597() {
        throw new UnsupportedOperationException("stand-in");
    }
}
