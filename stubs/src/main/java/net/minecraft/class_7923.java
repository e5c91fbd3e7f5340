// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public class class_7923 {
    public static final class_2378<class_3031<?>> field_41144 = null;
    public static final class_7922<class_3611> field_41173 = null;
    public static final class_7922<class_2248> field_41175 = null;
    public static final class_2378<class_2396<?>> field_41180 = null;
    public static final class_2378<MapCodec<? extends class_6910>> field_41160 = null;
    protected class_7923() {
    }
}
