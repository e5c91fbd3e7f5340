// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public abstract class class_4651 {
    public static final Codec<class_4651> field_24937 = null;
    public class_2680 method_23455(class_5819 random, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_4651() {
    }
}
