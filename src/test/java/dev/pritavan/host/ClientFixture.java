package dev.pritavan.host;

import dev.pritavan.client.StreamTint;
import dev.pritavan.fabric.client.PritaVanFabricClient;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.net.StreamFlowNet;
import dev.pritavan.fabric.particle.StreamParticles;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_1163;
import net.minecraft.class_7923;

/**
 * The client entrypoint, initialised once per test JVM as the start does, after what the main entrypoint
 * registers for a client (stream fluids, particle types, the flow payload) and with the colour resolvers
 * wrapped as WaterTintMixin does once applied.
 */
final class ClientFixture {
    private static boolean initialised;

    private ClientFixture() {
    }

    static synchronized void init() {
        if (initialised) return;
        initialised = true;
        if (class_7923.field_41173.method_10221(StreamFluids.SOURCE) == null) StreamFluids.register();
        if (class_7923.field_41180.method_10221(StreamParticles.STREAM_BUBBLE) == null) StreamParticles.register();
        if (PayloadTypeRegistry.playS2C().codec(StreamFlowNet.FlowGridPayload.TYPE) == null) StreamFlowNet.registerCommon();
        class_1163.field_5666 = StreamTint.wrap(class_1163.field_5666, StreamTint.Kind.WATER);
        class_1163.field_5665 = StreamTint.wrap(class_1163.field_5665, StreamTint.Kind.GRASS);
        class_1163.field_5664 = StreamTint.wrap(class_1163.field_5664, StreamTint.Kind.FOLIAGE);
        new PritaVanFabricClient().onInitializeClient();
    }
}
