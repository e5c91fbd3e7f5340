// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;

/** Feature type: places itself from a context; its configs go through its codec. */
public abstract class class_3031<FC extends class_3037> {
    final Codec<FC> configCodec;

    public class_3031(Codec<FC> configCodec) {
        this.configCodec = configCodec;
    }
    public abstract boolean method_13151(class_5821<FC> context);
    /** Feature types of the game that the stand-in world never places; they place nothing. */
    public static final class_3031<?> field_24134 = new Unplaced();
    public static final class_3031<?> field_13593 = new Unplaced();
    public static final class_3031<?> field_13555 = new Unplaced();
    protected class_3031() {
        this(null);
    }
    private static final class Unplaced extends class_3031<class_3111> {
        @Override
        public boolean method_13151(class_5821<class_3111> context) {
            return false;
        }
    }
}
