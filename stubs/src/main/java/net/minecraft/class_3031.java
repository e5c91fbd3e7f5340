// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;


public abstract class class_3031<FC extends class_3037> {
    public class_3031(Codec<FC> configCodec) {
    }
    public abstract boolean method_13151(class_5821<FC> context);
    public static final class_3031<?> field_24134 = null;
    public static final class_3031<?> field_13593 = null;
    public static final class_3031<?> field_13555 = null;
    protected class_3031() {
    }
}
