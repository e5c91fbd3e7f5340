/*
 * Implements the cross-loader platform interface for Fabric. Most methods hand straight through to
 * the matching StreamsConfigFabric getter, and this class keeps no state of its own. The mod
 * queries, the version lookup and the config directory go through FabricLoader. The two stream
 * block-state methods fall back to the interface defaults unless the baked stream fluid option is
 * on. Biome wetness reads the biome's climate through a mixin accessor.
 */
package dev.pritavan.platform;

import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.fluid.StreamLiquidBlock;
import dev.pritavan.fabric.mixin.BiomeClimateAccessor;
import dev.pritavan.platform.services.IPlatformHelper;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1959;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3532;
import net.minecraft.class_6880;

/**
 * Instances hold no fields, so every answer is worked out at call time from StreamsConfigFabric,
 * FabricLoader or the given biome.
 */
public class FabricPlatformHelper implements IPlatformHelper {

    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public class_2680 streamWaterState(int flowDir8) {
        // With baking off, the interface default decides the state, so nothing below runs.
        if (!StreamsConfigFabric.bakedStreamFluid()) {
            return IPlatformHelper.super.streamWaterState(flowDir8);
        }
        // Bake the flow into the block state.
        return StreamFluids.STREAM_BLOCK.method_9564().method_11657(
            StreamLiquidBlock.FLOW, class_3532.method_15340(flowDir8, 0, 8));
    }

    @Override
    public class_2680 streamFallingState(int flowDir8) {
        // The same fallback as streamWaterState applies here, so both states switch together on
        // one setting.
        if (!StreamsConfigFabric.bakedStreamFluid()) {
            return IPlatformHelper.super.streamFallingState(flowDir8);
        }
        // Both properties are set on the block's default state, so any other property keeps its
        // default value.
        return StreamFluids.STREAM_BLOCK.method_9564()
            .method_11657(class_2741.field_12538, 8) // fluid: falling
            .method_11657(StreamLiquidBlock.FLOW, class_3532.method_15340(flowDir8, 0, 8)); // its motion
    }

    @Override
    public boolean flowVanillaRivers() {
        // Read from config on every call rather than stored, so a changed setting shows up on the
        // next call.
        return StreamsConfigFabric.flowVanillaRivers();
    }

    @Override
    public boolean vanillaWaterFlow() {
        return StreamsConfigFabric.vanillaWaterFlow();
    }

    @Override
    public double vesselDriftSpeed() {
        return StreamsConfigFabric.vesselDriftSpeed();
    }


    /**
     * Returns true only if Fabric's loader knows a mod with exactly this id.
     */
    @Override public boolean isModLoaded(String modId) { return FabricLoader.getInstance().isModLoaded(modId); }

    @Override
    public String modVersion(String modId) {
        // When no container matches the id, the empty Optional turns into null, so callers must
        // handle a null version.
        return FabricLoader.getInstance().getModContainer(modId)
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse(null);
    }

    @Override
    public boolean isDevelopmentEnvironment() {
        return FabricLoader.getInstance().isDevelopmentEnvironment();
    }

    // Bridges the Fabric config getters to the cross-loader interface.
    @Override public boolean generateStreams() { return StreamsConfigFabric.generateStreams(); }
    @Override public boolean generateLakes() { return StreamsConfigFabric.generateLakes(); }
    // Wetness comes from the biome's climate settings.
    @Override public double biomeWetness(class_6880<class_1959> biome) {
        // Casting through Object lets the compiler accept the cast to the accessor interface,
        // which the mixin adds to the biome class at runtime; without that mixin this cast throws
        // ClassCastException. comp_846 is read from the accessor's climate record.
        return ((BiomeClimateAccessor) (Object) biome.comp_349()).pritavan$climate().comp_846();
    }
    @Override public int gridSpacing() { return StreamsConfigFabric.gridSpacing(); }
    @Override public double widthScale() { return StreamsConfigFabric.widthScale(); }
    @Override public double wetnessMultiplier() { return StreamsConfigFabric.wetnessMultiplier(); }
    @Override public double wetnessDryFloor() { return StreamsConfigFabric.wetnessDryFloor(); }
    @Override public int minStreamLength() { return StreamsConfigFabric.minStreamLength(); }
    @Override public int minLengthScope() { return StreamsConfigFabric.minLengthScope(); }
    @Override public int riverDrainageSize() { return StreamsConfigFabric.riverDrainageSize(); }
    @Override public double lakeMinArea() { return StreamsConfigFabric.lakeMinArea(); }
    @Override public double lakeMaxArea() { return StreamsConfigFabric.lakeMaxArea(); }
    @Override public int plateScale() { return StreamsConfigFabric.plateScale(); }
    /**
     * terrainSampleSpacing, fastTerrainEstimate and terrainSamplingMode are three separate
     * settings, each read on its own with no check between them here.
     */
    @Override public int terrainSampleSpacing() { return StreamsConfigFabric.terrainSampleSpacing(); }
    @Override public int valleySnapRadius() { return StreamsConfigFabric.valleySnapRadius(); }
    @Override public boolean fastChunkLoading() { return StreamsConfigFabric.fastChunkLoading(); }
    @Override public int prefetchRadius() { return StreamsConfigFabric.prefetchRadius(); }
    @Override public boolean connectNearbyWater() { return StreamsConfigFabric.connectNearbyWater(); }
    @Override public int connectRadius() { return StreamsConfigFabric.connectRadius(); }
    @Override public double growDensity() { return StreamsConfigFabric.growDensity(); }
    @Override public double baseWidth() { return StreamsConfigFabric.baseWidth(); }
    @Override public double maxWidth() { return StreamsConfigFabric.maxWidth(); }
    @Override public double meanderStrength() { return StreamsConfigFabric.meanderStrength(); }
    @Override public double streamDepth() { return StreamsConfigFabric.streamDepth(); }
    @Override public double widthFollowsSlope() { return StreamsConfigFabric.widthFollowsSlope(); }
    @Override public double widthFollowsClimate() { return StreamsConfigFabric.widthFollowsClimate(); }
    @Override public double widthVariation() { return StreamsConfigFabric.widthVariation(); }
    @Override public double depthFollowsTerrain() { return StreamsConfigFabric.depthFollowsTerrain(); }
    @Override public double bendAsymmetry() { return StreamsConfigFabric.bendAsymmetry(); }
    @Override public double channelBars() { return StreamsConfigFabric.channelBars(); }
    @Override public double deltaMouths() { return StreamsConfigFabric.deltaMouths(); }
    @Override public int vegetation() { return StreamsConfigFabric.vegetation(); }
    @Override public int allWaterFlora() { return StreamsConfigFabric.allWaterFlora(); }
    @Override public int allWaterBanks() { return StreamsConfigFabric.allWaterBanks(); }
    @Override public boolean customBanks() { return StreamsConfigFabric.customBanks(); }
    @Override public boolean fastTerrainEstimate() { return StreamsConfigFabric.fastTerrainEstimate(); }
    @Override public int terrainSamplingMode() { return StreamsConfigFabric.terrainSamplingMode(); }
    /**
     * These two window values come from fields of the current quality preset, not from their own
     * setters, so they change whenever the preset changes.
     */
    @Override public double gradeWindowAbove() { return StreamsConfigFabric.qualityPreset().gradeWindowAbove; }
    @Override public double gradeWindowBelow() { return StreamsConfigFabric.qualityPreset().gradeWindowBelow; }
    @Override public int physicsModWater() { return StreamsConfigFabric.physicsModWater(); }
    @Override public String outletBiomes() { return StreamsConfigFabric.outletBiomes(); }
    /**
     * Only the config flag is returned; whether the matching mod is present has to be checked
     * separately through isModLoaded.
     */
    @Override public boolean reterraforgedCompat() { return StreamsConfigFabric.reterraforgedCompat(); }
    @Override public boolean fastOceanSkip() { return StreamsConfigFabric.fastOceanSkip(); }
    @Override public int floraRadius() { return StreamsConfigFabric.floraRadius(); }
    @Override public int biomeBoostPercent() { return StreamsConfigFabric.biomeBoostPercent(); }
    /**
     * Blacklists and outletBiomes come through as raw config strings; any splitting or validation
     * happens elsewhere.
     */
    @Override public String biomeBoostBlacklist() { return StreamsConfigFabric.biomeBoostBlacklist(); }
    @Override public String streamBiomeBlacklist() { return StreamsConfigFabric.streamBiomeBlacklist(); }
    @Override public String underwaterFloraBiomeBlacklist() { return StreamsConfigFabric.underwaterFloraBiomeBlacklist(); }
    @Override public int bankGrassPercent() { return StreamsConfigFabric.bankGrassPercent(); }
    @Override public int underwaterFlora() { return StreamsConfigFabric.underwaterFlora(); }
    @Override public int underwaterFloraPercent() { return StreamsConfigFabric.underwaterFloraPercent(); }
    @Override public boolean containmentBerm() { return StreamsConfigFabric.containmentBerm(); }
    @Override public boolean confineToBanks() { return StreamsConfigFabric.confineToBanks(); }
    @Override public boolean clearFloatingSnow() { return StreamsConfigFabric.clearFloatingSnow(); }
    /**
     * The interface names end in Mode, but the config getters they map to do not, so renaming
     * either side means updating both of these lines.
     */
    @Override public int rebiomeStreamsMode() { return StreamsConfigFabric.rebiomeStreams(); }
    @Override public int rebiomeLakesMode() { return StreamsConfigFabric.rebiomeLakes(); }
    @Override public boolean welcomeMessage() { return StreamsConfigFabric.welcomeMessage(); }
    @Override public boolean sinkRooted() { return StreamsConfigFabric.sinkRooted(); }

    @Override
    public Path configDir() {
        // The directory comes straight from FabricLoader and is not created or checked here.
        return FabricLoader.getInstance().getConfigDir();
    }
}
