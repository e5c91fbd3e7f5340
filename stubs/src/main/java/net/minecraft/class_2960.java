// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public class class_2960 {
    public static class_2960 method_60655(String namespace, String path) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static class_2960 method_12829(String id) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static final Codec<class_2960> field_25139 = null;
    public String method_12836() {
        throw new UnsupportedOperationException("stand-in");
    }
    public String method_12832() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2960() {
    }
}
