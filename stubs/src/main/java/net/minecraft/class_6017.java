// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public abstract class class_6017 {
    public int method_35008(class_5819 random) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static Codec<class_6017> method_35004(int min, int max) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_6017() {
    }
}
