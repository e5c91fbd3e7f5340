package dev.pritavan.platform.services;

import java.nio.file.Path;

import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_6880;

/**
 * Platform services with a default for every setting, so a platform overrides only what it
 * exposes. Callers see these defaults for anything left alone.
 */
public interface IPlatformHelper {

    /**
     * A relative path, so it resolves against the process working directory.
     */
    default Path configDir() {
        return Path.of("config");
    }

    /**
     * Gets the name of the current platform
     *
     * @return The name of the current platform.
     */
    String getPlatformName();

    /**
     * Checks if a mod with the given id is loaded.
     *
     * @param modId The mod to check if it is loaded.
     * @return True if the mod is loaded, false otherwise.
     */
    boolean isModLoaded(String modId);

    /**
     * Version string of a loaded mod, or null when the platform can't tell.
     */
    default String modVersion(String modId) {
        // Callers must handle null, because this default gives no version for any mod.
        return null;
    }

    /**
     * Check if the game is currently in a development environment.
     *
     * @return True if in a development environment, false otherwise.
     */
    boolean isDevelopmentEnvironment();

    /** Whether streams generate. */
    default boolean generateStreams() { return true; }

    /** Whether lakes generate. */
    default boolean generateLakes() { return true; }

    /** True when streams or lakes generate. */
    default boolean generateRivers() { return generateStreams() || generateLakes(); }

    /** Water state for a stream cell flowing in the given direction. */
    default class_2680 streamWaterState(int flowDir8) {
        // This default ignores flowDir8 and returns the same default block state for every
        // direction.
        return class_2246.field_10382.method_9564();
    }

    /** Falling-water state for a stream cell, or null for none. */
    default class_2680 streamFallingState(int flowDir8) { return null; }

    default boolean flowVanillaRivers() { return false; }
    default boolean riverSeamAgreement() { return true; }

    default int bankFeatures() { return 3; }
    default boolean vanillaWaterFlow() { return false; }
    default double vesselDriftSpeed() { return 30.0; }
    default boolean fastChunkLoading() { return true; }
    default boolean gpuAcceleration() { return false; }

    /** Wetness factor of a biome; 1 by default for every biome. */
    default double biomeWetness(class_6880<class_1959> biome) { return 1.0; }

    /** Spacing of the terrain sample grid, blocks. */
    default int gridSpacing() { return 16; }
    /** Multiplies every river's width. 1 = normal. */
    default double widthScale() { return 1.0; }
    /** Multiplies wetness. 1 = normal. */
    default double wetnessMultiplier() { return 1.0; }
    default double wetnessDryFloor() { return 0.02D; }
    /** Minimum length before a stream is drawn. */
    default int minStreamLength() { return 50; }
    default int minLengthScope() { return 2; }
    default int riverDrainageSize() { return 1; }
    /** Smallest area a lake may have. */
    default double lakeMinArea() { return 1024.0; }
    /** Largest area a lake may have; 0 = no limit. */
    default double lakeMaxArea() { return 0.0; }
    default int plateScale() { return 768; }
    /** Distance between terrain samples, blocks. */
    default int terrainSampleSpacing() { return 32; }
    default int valleySnapRadius() { return 8; }
    /** Plates prepared ahead of players. */
    default int prefetchRadius() { return 5; }
    /** Connect streams to nearby water. */
    default boolean connectNearbyWater() { return false; }
    /** Reach of those connections, blocks. */
    default int connectRadius() { return 24; }
    default boolean sinkRooted() { return false; }
    default double growDensity() { return 0.75; }
    default boolean confineToBanks() { return false; }
    default boolean containmentBerm() { return true; }
    /** Meander intensity. */
    default double meanderStrength() { return 1.2; }
    /** Headwater width. */
    default double baseWidth() { return 0.4; }
    /** Largest river width. */
    default double maxWidth() { return 10.0; }
    default double streamDepth() { return 0.24; }
    default double widthFollowsSlope() { return 0.5; }
    default double widthFollowsClimate() { return 0.5; }
    default double widthVariation() { return 0.5; }
    default double depthFollowsTerrain() { return 0.5; }
    default double bendAsymmetry() { return 0.5; }
    default double channelBars() { return 0.5; }
    default double deltaMouths() { return 0.5; }
    default double bankNoise() { return 0.21; }
    default boolean bermYieldToStreams() { return true; }
    default boolean customBanks() { return true; }
    default int physicsModWater() { return 1; }
    /** Tag and biome ids that rivers terminate at. */
    default String outletBiomes() { return "#minecraft:is_river,#minecraft:is_ocean,#c:is_swamp,#c:is_wet"; }
    default boolean reterraforgedCompat() { return true; }
    default boolean fastOceanSkip() { return true; }
    default boolean fastTerrainEstimate() { return true; }
    default int terrainSamplingMode() { return 1; }
    default double gradeWindowAbove() { return 2.0; }
    default double gradeWindowBelow() { return 6.0; }
    default int vegetation() { return 2; }

    default int allWaterFlora() { return 2; }
    default int allWaterBanks() { return 1; }
    /** Largest bank-plant patch radius, blocks. */
    default int floraRadius() { return 5; }
    default int biomeBoostPercent() { return 4; }
    /** Biomes excluded from boosting. */
    default String biomeBoostBlacklist() { return ""; }
    /** Biomes excluded from stream flora. */
    default String streamBiomeBlacklist() { return ""; }
    /** Biomes excluded from underwater flora. */
    default String underwaterFloraBiomeBlacklist() { return ""; }
    default int bankGrassPercent() { return 40; }
    default int underwaterFlora() { return 2; }
    default int underwaterFloraPercent() { return 35; }
    /** Remove snow left floating above the surface. */
    default boolean clearFloatingSnow() { return true; }

    /** Whether to show the welcome message. */
    default boolean welcomeMessage() { return true; }

    /** Derived from rebiomeStreamsMode; false when the mode is 0. */
    default boolean rebiomeStreams() { return rebiomeStreamsMode() != 0; }
    /** Derived from rebiomeLakesMode; false when the mode is 0. */
    default boolean rebiomeLakes() { return rebiomeLakesMode() != 0; }
    /**
     * Any non-zero mode turns rebiomeStreams() on. Overriding only this method is enough to switch
     * it.
     */
    default int rebiomeStreamsMode() { return 1; }
    /**
     * Any non-zero mode turns rebiomeLakes() on, and 0 turns it off.
     */
    default int rebiomeLakesMode() { return 1; }

    /**
     * Get the name of the environment type as a string.
     *
     * @return The name of the environment type.
     */
    default String getEnvironmentName() {
        // Only these two names are ever returned, decided by isDevelopmentEnvironment().
        return isDevelopmentEnvironment() ? "development" : "production";
    }
}
