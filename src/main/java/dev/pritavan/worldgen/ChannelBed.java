package dev.pritavan.worldgen;

import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.HydraulicGeometry;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.math.Hashing;

import java.util.Locale;

/**
 * Depth of a stream's bed below its water surface, shared by the carver and the column trace so both give the
 * same answer. The plan's deep bed sets the depth; the cross-section, the bank material and the climate shape it;
 * a bar (depth 0: ground at the water surface) may rise in a wide, loose or braided channel; in a bend the bed
 * leans toward the outside.
 */
public final class ChannelBed {
    /** Half-width below which a channel never carries a bar, so small streams keep one open lane. */
    static final double MIN_BAR_HALF_WIDTH = 3.0;
    /** Salt of the bar noise. */
    private static final int BAR_SALT = 0x5B4A;

    private ChannelBed() {}

    /**
     * Blocks from the water surface down to the bed top at a channel column: 0 is a bar (ground up to the water
     * surface), otherwise at least 1. {@code cohesion}, {@code wetness} and {@code cold} are the bank environment
     * in [0, 1]; {@code braidOverlap} in [0, 1] is how much a neighbouring braid overlaps this column;
     * {@code bend} in [-1, 1] is how the stream turns here, positive to the right of the flow
     * ({@link RiverCarverFeature#bend}).
     */
    public static int bedDepth(ColumnPlan plan, StreamsConfig cfg, double cohesion, double wetness, double cold,
                               long worldSeed, int x, int z, int waterSurfaceY, int groundY, double braidOverlap,
                               double bend) {
        if (isBar(plan, cfg, cohesion, worldSeed, x, z, braidOverlap)) return 0;
        return Math.max(1, (int) Math.round(shapedDepth(plan, cfg, cohesion, wetness, cold, waterSurfaceY, groundY,
                bend)));
    }

    /** The terms of {@link #bedDepth} in one line, for the column trace. */
    public static String braidDiag(ColumnPlan plan, StreamsConfig cfg, double cohesion, double wetness, double cold,
                                   int waterSurfaceY, int groundY, double braidOverlap, double bend) {
        double profile = profile(plan);
        return String.format(Locale.ROOT,
                "deepBed=%d profile=%.2f cohesion=%.2f wetness=%.2f cold=%.2f relief=%d braidOverlap=%.2f barChance=%.3f lateral=%.2f bend=%.2f shaped=%.2f",
                planDepth(plan), profile, cohesion, wetness, cold, Math.max(0, groundY - waterSurfaceY), braidOverlap,
                barChance(plan, cfg, cohesion, braidOverlap), plan.lateral(), bend,
                shapedDepth(plan, cfg, cohesion, wetness, cold, waterSurfaceY, groundY, bend));
    }

    /** The plan's own depth: water surface down to its deep bed, at least 1. */
    private static int planDepth(ColumnPlan plan) {
        return Math.max(1, plan.waterSurfaceY() - plan.bedY());
    }

    /** 1 on the centreline, falling to 0 at the channel edge (a parabola across the channel). */
    private static double profile(ColumnPlan plan) {
        if (plan.width() <= 0) return 1;
        double r = Math.min(1, plan.distance() / plan.width());
        return 1 - r * r;
    }

    /**
     * The depth before rounding: the plan's depth across a parabolic section (a third of it at the edge),
     * deeper in cohesive banks and wet climates, shallower on frozen ground, and deeper where the banks stand
     * high above the water as far as the hydraulics' depthFollowsTerrain asks; in a bend deeper toward its
     * outside and shallower toward its inside as far as bendAsymmetry asks.
     */
    private static double shapedDepth(ColumnPlan plan, StreamsConfig cfg, double cohesion, double wetness, double cold,
                                      int waterSurfaceY, int groundY, double bend) {
        HydraulicGeometry geo = cfg.hydraulics();
        double depth = planDepth(plan) * (0.35 + 0.65 * profile(plan));
        depth *= 0.75 + 0.5 * clamp01(cohesion);
        depth *= 0.85 + 0.3 * clamp01(wetness);
        depth *= 1 - 0.3 * clamp01(cold);
        double relief = Math.max(0, groundY - waterSurfaceY);
        depth += geo.depthFollowsTerrain() * Math.min(2.0, relief / 8.0);
        // The inside of a turn to the right lies right of the flow (lateral > 0), its outside left.
        depth *= 1 - geo.bendAsymmetry() * bend * plan.lateral();
        return depth;
    }

    /** Chance of a bar at a column: zero without channelBars, in narrow channels and on the centreline. */
    private static double barChance(ColumnPlan plan, StreamsConfig cfg, double cohesion, double braidOverlap) {
        double bars = cfg.hydraulics().channelBars();
        if (bars <= 0 || plan.width() < MIN_BAR_HALF_WIDTH || !plan.inChannel()) return 0;
        double side = Math.abs(plan.lateral());
        // Bars sit off the thalweg: nothing in the middle third of the channel.
        if (side < 0.33) return 0;
        return bars * (0.15 + 0.5 * clamp01(braidOverlap)) * (1.2 - clamp01(cohesion));
    }

    /** Whether a bar rises at this column; 2x2-block patches from the world seed. */
    private static boolean isBar(ColumnPlan plan, StreamsConfig cfg, double cohesion, long worldSeed, int x, int z,
                                 double braidOverlap) {
        double chance = barChance(plan, cfg, cohesion, braidOverlap);
        return chance > 0 && Hashing.unit(worldSeed, x >> 1, z >> 1, BAR_SALT) < chance;
    }

    private static double clamp01(double v) {
        return v < 0 ? 0 : v > 1 ? 1 : v;
    }
}
