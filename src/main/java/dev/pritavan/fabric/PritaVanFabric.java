/*
 * Wires the mod into Fabric at startup: loads and watches config, registers dynamic registries,
 * fluids, particles, networking and worldgen objects from StreamsWorldgen, and adds placed
 * features to overworld biomes. It then hooks server tick, lifecycle, world-unload, command and
 * join events so prefetching, flow networking, pending regeneration and cleanup run with the
 * server. Whether the stream fluid was registered is kept in a static flag read by the
 * server-start hook and by other code.
 */
package dev.pritavan.fabric;

import dev.pritavan.Constants;
import dev.pritavan.StallWatch;
import dev.pritavan.PritaVan;
import dev.pritavan.command.RegenPending;
import dev.pritavan.command.StreamsCommands;
import dev.pritavan.compat.FlowingFluidsCompat;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.net.StreamFlowNet;
import dev.pritavan.fabric.particle.StreamParticles;
import dev.pritavan.worldgen.StreamPrefetcher;
import dev.pritavan.worldgen.StreamsWorldgen;
import dev.pritavan.worldgen.bank.BankFeature;
import dev.pritavan.worldgen.bank.BankStyle;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2378;
import net.minecraft.class_2893;
import net.minecraft.class_7923;

public class PritaVanFabric implements ModInitializer {
    /**
     * Set in onInitialize; read later so StreamFluids is only handed on when it was actually
     * registered.
     */
    private static boolean streamFluidRegistered;
    public static boolean streamFluidRegistered() {
        return streamFluidRegistered;
    }
    public void onInitialize() {
        // Config is loaded first because the fluid decision below reads its flags.
        StreamsConfigFabric.load();
        StreamsConfigFabric.startWatching();
        PritaVan.init();
        DynamicRegistries.register(BankStyle.REGISTRY_KEY, BankStyle.CODEC);
        DynamicRegistries.register(BankFeature.REGISTRY_KEY, BankFeature.CODEC);
        boolean dedicated = FabricLoader.getInstance().getEnvironmentType() == EnvType.SERVER;
        // A client always registers the stream fluid; a dedicated server does so only when either
        // config fluid option is on.
        if (!dedicated || StreamsConfigFabric.bakedStreamFluid() || StreamsConfigFabric.legacyStreamFluid()) {
            StreamFluids.register();
            streamFluidRegistered = true;
        }
        if (!dedicated) {
            StreamParticles.register();
        }
        StreamFlowNet.registerCommon();
        // Eight StreamsWorldgen objects are passed with their ids in one call form; keep each id
        // paired with its object when adding more.
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.RIVER_CARVER_ID, StreamsWorldgen.RIVER_CARVER);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.STREAM_VEGETATION_ID, StreamsWorldgen.STREAM_VEGETATION);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.SNOW_CLEANUP_ID, StreamsWorldgen.SNOW_CLEANUP);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.RIVER_FLOW_ID, StreamsWorldgen.RIVER_FLOW);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.WATER_SKIN_ID, StreamsWorldgen.WATER_SKIN);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.BANK_ROCK_ID, StreamsWorldgen.BANK_ROCK);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.FALLEN_LOG_ID, StreamsWorldgen.FALLEN_LOG);
        class_2378.method_10230(class_7923.field_41144, StreamsWorldgen.BANK_TEMPLATE_ID, StreamsWorldgen.BANK_TEMPLATE);
        // Fabric adds each placed feature to every overworld biome at the step given as second
        // argument; snow cleanup and river flow share one step.
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), class_2893.class_2895.field_25186, StreamsWorldgen.RIVER_PLACED);
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), class_2893.class_2895.field_13171, StreamsWorldgen.WATER_SKIN_PLACED);
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), class_2893.class_2895.field_13178, StreamsWorldgen.STREAM_VEGETATION_PLACED);
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), class_2893.class_2895.field_13179, StreamsWorldgen.SNOW_CLEANUP_PLACED);
        BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(), class_2893.class_2895.field_13179, StreamsWorldgen.RIVER_FLOW_PLACED);
        ServerTickEvents.END_SERVER_TICK.register(server -> StreamPrefetcher.onServerTick(server));
        ServerTickEvents.END_SERVER_TICK.register(server -> StreamFlowNet.onServerTick(server));
        if (StallWatch.ENABLED) {
            ServerTickEvents.END_SERVER_TICK.register(server -> StallWatch.beatServer());
        }
        // Config is reloaded on each server start so later edits apply, then pending regenerations
        // are applied at boot.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> StreamsConfigFabric.load());
        ServerLifecycleEvents.SERVER_STARTING.register(server -> RegenPending.applyAtBoot(server));
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            if (streamFluidRegistered) {
                FlowingFluidsCompat.exemptFluids(server, StreamFluids.SOURCE, StreamFluids.FLOWING);
            }
            // The property takes two comma-separated integers, e.g. "100, -200" passes 100 and
            // -200 after trimming. A missing second value or a non-number throws a
            // RuntimeException that is logged with the raw value, so server start goes on.
            String at = System.getProperty("pritavan.autotrace");
            if (at != null && !at.isBlank()) {
                try {
                    String[] parts = at.split(",");
                    StreamPrefetcher.autoTrace(server, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
                } catch (RuntimeException ex) {
                    Constants.LOG.warn("[SR-AUTOTRACE] bad pritavan.autotrace: {}", at, ex);
                }
            }
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Prefetching stops before the active worldgen state is cleared.
            StreamPrefetcher.onServerStopping();
            StreamsWorldgen.clearActive();
        });
        // Per-world state is dropped when a world unloads, not only at server stop.
        ServerWorldEvents.UNLOAD.register((server, world) -> StreamsWorldgen.unloadLevel(world));
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> StreamsCommands.register(dispatcher));
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The welcome message is sent only when StreamsCommands.shouldWelcome approves the
            // handler's field_14140.
            if (StreamsCommands.shouldWelcome(handler.field_14140)) {
                handler.field_14140.method_64398(StreamsCommands.welcomeMessage());
            }
        });
    }
}
