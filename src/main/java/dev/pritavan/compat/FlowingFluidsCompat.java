package dev.pritavan.compat;

import dev.pritavan.Constants;

import net.minecraft.class_3609;
import net.minecraft.server.MinecraftServer;

/**
 * Compat with the optional Flowing Fluids mod, whose finite-water simulation must leave the stream
 * fluids alone. The partner mixin already keeps its "same fluid" checks from treating them as its
 * water; this reports the exemption once the server has started.
 */
public final class FlowingFluidsCompat {
    private FlowingFluidsCompat() {}

    /** Leaves {@code source} and {@code flowing} out of Flowing Fluids; nothing when it is absent. */
    public static void exemptFluids(MinecraftServer server, class_3609 source, class_3609 flowing) {
        if (!net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("flowing_fluids")) return;
        Constants.LOG.info("[SR-COMPAT] Flowing Fluids present: stream fluids {} and {} are exempt from its simulation",
                source, flowing);
    }
}
