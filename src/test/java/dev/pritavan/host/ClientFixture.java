package dev.pritavan.host;

import dev.pritavan.client.StreamTint;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.particle.StreamParticles;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_1163;
import net.minecraft.class_7923;

import java.io.IOException;

/**
 * The entrypoints, called once per test JVM as the start calls them for a client, with what the main entrypoint
 * registers only for a client (stream fluids, particle types) registered when it ran earlier for a server, and
 * the colour resolvers wrapped as WaterTintMixin does once applied.
 */
final class ClientFixture {
    private static boolean initialised;

    private ClientFixture() {
    }

    static synchronized void init() throws IOException {
        if (initialised) return;
        initialised = true;
        EnvType env = StandInLoader.INSTANCE.getEnvironmentType();
        StandInLoader.INSTANCE.setEnvironmentType(EnvType.CLIENT);
        HostExample.runEntrypoints(true);
        StandInLoader.INSTANCE.setEnvironmentType(env);
        if (class_7923.field_41173.method_10221(StreamFluids.SOURCE) == null) StreamFluids.register();
        if (class_7923.field_41180.method_10221(StreamParticles.STREAM_BUBBLE) == null) StreamParticles.register();
        class_1163.field_5666 = StreamTint.wrap(class_1163.field_5666, StreamTint.Kind.WATER);
        class_1163.field_5665 = StreamTint.wrap(class_1163.field_5665, StreamTint.Kind.GRASS);
        class_1163.field_5664 = StreamTint.wrap(class_1163.field_5664, StreamTint.Kind.FOLIAGE);
    }
}
