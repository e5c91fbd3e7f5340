// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.function.*;


public class class_10741<T extends class_18> {
    public class_10741(String id, Supplier<T> constructor, Codec<T> codec, Object dataFixType) {
    }
    protected class_10741() {
    }
}
