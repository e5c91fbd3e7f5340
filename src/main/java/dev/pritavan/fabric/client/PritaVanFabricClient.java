/*
 * Wires the client side of the stream fluids into the game at startup, and everything happens
 * inside onInitializeClient. Static tint, render-layer and particle-factory registrations run
 * once. Network and chunk callbacks feed flow grids, tint data and unload notices into shared
 * stores. A chain of end-of-tick hooks then drives diagnostics, grid invalidation, particle
 * scanning, the flow sweep, tinting and queued-grid draining. Flow-grid and tint state is cleared
 * on disconnect, and the grids are also cleared whenever the watched client field changes
 * identity.
 */
package dev.pritavan.fabric.client;

import dev.pritavan.StallWatch;
import dev.pritavan.client.FrameDiag;
import dev.pritavan.client.HarnessPilot;
import dev.pritavan.client.StreamTint;
import dev.pritavan.compat.PhysicsModCompat;
import dev.pritavan.fabric.compat.DistantHorizonsCompat;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.net.StreamFlowNet;
import dev.pritavan.fabric.particle.StreamBubbleParticle;
import dev.pritavan.fabric.particle.StreamFoamParticle;
import dev.pritavan.fabric.particle.StreamLeafParticle;
import dev.pritavan.fabric.particle.StreamParticles;
import dev.pritavan.fabric.particle.StreamSplashParticle;
import dev.pritavan.fabric.particle.StreamStickParticle;
import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.RTFFlowClientSweep;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.SimpleFluidRenderHandler;
import net.fabricmc.fabric.api.client.rendering.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11515;
import net.minecraft.class_1163;
import net.minecraft.class_1920;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3610;

/**
 * Client side of the mod: fluid render layer and water tint, particle providers, receipt of
 * the flow-grid payload, and the per-tick client hooks.
 */
public class PritaVanFabricClient implements ClientModInitializer {
    /**
     * Vanilla water texture ids shared by the still, flowing and overlay slots of the fluid
     * handler, so stream water draws with the same sprites as ordinary water.
     */
    private static final class_2960 WATER_STILL = class_2960.method_60655(
        "minecraft", "block/water_still");
    private static final class_2960 WATER_FLOW = class_2960.method_60655(
        "minecraft", "block/water_flow");
    private static final class_2960 WATER_OVERLAY = class_2960.method_60655(
        "minecraft", "block/water_overlay");

    @Override
    public void onInitializeClient() {
        // Registered first, so the diagnostics tick sees each end-of-tick before the stream hooks
        // added below.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> FrameDiag.tick(mc.method_47599()));

        // Render layer for both stream fluids.
        BlockRenderLayerMap.putFluids(class_11515.field_60926,
            StreamFluids.SOURCE, StreamFluids.FLOWING);
        // Marks the stream block as transparent for fluid rendering, which pairs with the render
        // layer chosen above.
        FluidRenderHandlerRegistry.INSTANCE.setBlockTransparency(StreamFluids.STREAM_BLOCK, true);

        // Vanilla water sprites, tinted with the biome water color.
        SimpleFluidRenderHandler handler = new SimpleFluidRenderHandler(
            WATER_STILL, WATER_FLOW, WATER_OVERLAY) {
            @Override
            public int getFluidColor(class_1920 view, class_2338 pos, class_3610 state) {
                // Falls back to -1 whenever view or pos is null, for example when the fluid is
                // drawn without a world position.
                return view != null && pos != null ? class_1163.method_4961(view, pos) : -1;
            }
        };
        // One handler instance serves both the source and flowing fluid, so both states share
        // sprites and tint.
        FluidRenderHandlerRegistry.INSTANCE.register(StreamFluids.SOURCE, StreamFluids.FLOWING, handler);

        // Block-level water tint, matching the fluid handler.
        ColorProviderRegistry.BLOCK.register(
            (state, view, pos, tintIndex) -> view != null && pos != null
                ? class_1163.method_4961(view, pos) : -1,
            StreamFluids.STREAM_BLOCK);

        ParticleFactoryRegistry.getInstance().register(
            StreamParticles.STREAM_BUBBLE, StreamBubbleParticle.Provider::new);
        // Splash and foam sprites are also kept for the particle scanner.
        ParticleFactoryRegistry.getInstance().register(
            StreamParticles.STREAM_SPLASH, sprites -> {
                // The static field is only set once the registry invokes this factory callback;
                // until then the scanner has no splash sprites.
                StreamParticleScanner.splashSprites = sprites;
                return new StreamSplashParticle.Provider(sprites);
            });
        ParticleFactoryRegistry.getInstance().register(
            StreamParticles.STREAM_FOAM, sprites -> {
                // Same capture as the splash factory: the foam sprite set reaches the scanner only
                // through this callback.
                StreamParticleScanner.foamSprites = sprites;
                return new StreamFoamParticle.Provider(sprites);
            });
        ParticleFactoryRegistry.getInstance().register(
            StreamParticles.STREAM_LEAF, StreamLeafParticle.Provider::new);
        ParticleFactoryRegistry.getInstance().register(
            StreamParticles.STREAM_STICK, StreamStickParticle.Provider::new);

        // Flow grids arrive off-thread; store them on the client thread.
        ClientPlayNetworking.registerGlobalReceiver(StreamFlowNet.FlowGridPayload.TYPE,
            (payload, context) -> context.client().execute(
                () -> ClientFlowHook.store(payload.cx(), payload.cz(), payload.grid())));

        ClientChunkEvents.CHUNK_LOAD.register((world, chunk) ->
            StreamTint.onChunkArrived(chunk));
        // Unloading only notifies the flow net with the chunk's two position coordinates; the
        // cached grid itself is not cleared here.
        ClientChunkEvents.CHUNK_UNLOAD.register((world, chunk) -> {
            class_1923 cp = chunk.method_12004();
            StreamFlowNet.onClientChunkUnload(cp.field_9181, cp.field_9180);
        });
        // Disconnect wipes both the flow-grid store and the tint state, so nothing from the old
        // session carries into the next connection.
        ClientPlayConnectionEvents.DISCONNECT.register((ch, mc) -> { ClientFlowGrids.clear(); StreamTint.clear(); });

        // Any change of the client level drops the cached flow grids.
        final Object[] streamsLastLevel = {null};
        // The one-element array gives the lambda mutable state, since a captured local must stay
        // effectively final.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Compares by reference, so both a new non-null value and a return to null trigger a
            // clear. A value that stays null from startup does not.
            if (mc.field_1687 != streamsLastLevel[0]) {
                streamsLastLevel[0] = mc.field_1687;
                ClientFlowGrids.clear();
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client ->
            StreamParticleScanner.onClientTick());

        // Before the player field is set, the sweep receives a null position instead of failing on
        // the dereference.
        ClientTickEvents.END_CLIENT_TICK.register(client -> RTFFlowClientSweep.onClientTick(
            client.field_1687, client.field_1724 == null ? null : client.field_1724.method_24515()));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            StreamTint.clientTick();
            PhysicsModCompat.clientTick();
        });

        // Runs after the level-change check registered above, so grids queued by the receiver are
        // drained into a store that was already cleared for this tick.
        ClientTickEvents.END_CLIENT_TICK.register(client ->
            ClientFlowHook.drainTick());

        // Stall watchdog, beaten by the client tick.
        if (StallWatch.ENABLED) {
            // Both conditions are read once, at startup; enabling the watchdog or the harness
            // pilot later adds no tick hook.
            ClientTickEvents.END_CLIENT_TICK.register(client ->
                StallWatch.beatClient());
        }
        // Harness pilot rides the client tick when active.
        if (HarnessPilot.active()) {
            ClientTickEvents.END_CLIENT_TICK.register(
                HarnessPilot::tick);
        }

        // Distant Horizons compat, only when DH is loaded.
        if (FabricLoader.getInstance().isModLoaded("distanthorizons")) {
            // The compat init runs only when that mod is present, so its setup is never attempted
            // without it.
            DistantHorizonsCompat.init();
        }

    }
}
