// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public class class_3111 implements class_3037 {
    public static final Codec<class_3111> field_24893 = null;
    protected class_3111() {
    }
}
