// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.MapCodec;

/** The built-in registries, filled by the host's static content and by mods. */
public class class_7923 {
    public static final class_2378<class_3031<?>> field_41144 = new class_2370<>(key("worldgen/feature"));
    public static final class_7922<class_3611> field_41173 = new class_2370<>(class_7924.field_41270);
    public static final class_7922<class_2248> field_41175 = new class_2370<>(class_7924.field_41254);
    public static final class_2378<class_2396<?>> field_41180 = new class_2370<>(key("particle_type"));
    public static final class_2378<MapCodec<? extends class_6910>> field_41160 = new class_2370<>(key("worldgen/density_function_type"));
    public static final class_2378<class_1299<?>> field_41177 = new class_2370<>(class_7924.field_41266);

    static {
        // The game's own blocks, fluids and entity types are in their registries before any mod registers.
        class_2246.bootstrap();
        class_3612.bootstrap();
        class_1299.bootstrap();
    }

    protected class_7923() {
    }

    private static <T> class_5321<class_2378<T>> key(String path) {
        return class_5321.method_29180(class_2960.method_60655("minecraft", path));
    }
}
