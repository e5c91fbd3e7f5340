// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.Map;

/** The config of a feature that takes none: written as an empty map. */
public class class_3111 implements class_3037 {
    public static final class_3111 field_13603 = new class_3111();
    public static final Codec<class_3111> field_24893 = Codec.of(new Encoder<>() {
        @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_3111 input) {
            return DataResult.success(ops.createMap(Map.of()));
        }
    }, new Decoder<>() {
        @Override public <T> DataResult<class_3111> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(m -> field_13603);
        }
    });
    protected class_3111() {
    }
}
