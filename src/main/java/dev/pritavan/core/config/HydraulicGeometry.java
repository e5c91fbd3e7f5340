package dev.pritavan.core.config;

/**
 * The channel-shape settings: how far width follows slope and climate, how much it varies, how far
 * depth follows the terrain, how asymmetric bends are, and how strong bars and delta mouths are.
 * Each is a weight in [0, 1]; {@link #OFF} turns every shaping off.
 */
public record HydraulicGeometry(double widthFollowsSlope, double widthFollowsClimate, double widthVariation,
                                double depthFollowsTerrain, double bendAsymmetry, double channelBars,
                                double deltaMouths) {
    /** No shaping at all. */
    public static final HydraulicGeometry OFF = new HydraulicGeometry(0, 0, 0, 0, 0, 0, 0);
}
