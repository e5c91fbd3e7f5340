package dev.pritavan.fabric.fluid;

import dev.pritavan.flow.StreamFlowGrid;

import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2402;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3486;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_3612;
import net.minecraft.class_3621;

/**
 * Fabric stream fluid, a water-like source/flowing pair. {@link #resolve} picks the flow vector:
 *
 * <ul>
 *   <li><b>Water calm</b> — within a hashed reach ({@link #calmReach}) of vanilla water along the
 *       horizontal axes the flow is {@code ZERO}.
 *   <li><b>Flow selection</b> — otherwise the vanilla flow stands; where it is zero the block's baked
 *       direction ({@link #bakedFlow}) is used, scaled by {@link StreamFlowGrid#speedForPhysics}.
 * </ul>
 *
 * {@code Source}/{@code Flowing} treat stream and vanilla water as the same fluid and route spreading into
 * liquid containers through {@link #spreadIntoContainer}.
 */
public final class StreamFlowingFluid {
    private StreamFlowingFluid() {}

    /** Search range, in blocks, for vanilla water around a stream block. */
    private static final int CALM_MAX = 3;

    /** Baked still-water flow at {@code pos}, or {@code null} if none (wrong block / no usable neighbours). */
    private static class_243 bakedFlow(class_1922 level, class_2338 pos) {
        class_2680 bs = level.method_8320(pos);
        // Only stream blocks carry FLOW. Any other block, vanilla water included, yields no baked
        // direction.
        if (!(bs.method_26204() instanceof StreamLiquidBlock)) return null;
        int f = bs.method_11654(StreamLiquidBlock.FLOW);
        // A set value 0..7 indexes DIRS directly. Only the inherit value 8 falls through to the
        // neighbour average.
        if (f != StreamLiquidBlock.FLOW_INHERIT) return StreamLiquidBlock.DIRS[f];
        // No own direction: average the directions of horizontal stream neighbours that have one.
        double x = 0, z = 0;
        int n = 0;
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2680 ns = level.method_8320(pos.method_10093(d));
            if (ns.method_26204() instanceof StreamLiquidBlock) {
                int nf = ns.method_11654(StreamLiquidBlock.FLOW);
                // Neighbours that inherit are skipped, so inheritance reaches one block only and
                // never chains through several inheriting blocks.
                if (nf != StreamLiquidBlock.FLOW_INHERIT) {
                    class_243 v = StreamLiquidBlock.DIRS[nf];
                    x += v.field_1352; z += v.field_1350; n++;
                }
            }
        }
        // n is 0 when no horizontal neighbour has its own direction; that gives null rather than a
        // vector built from zero sums. Example: neighbours at indices 0 and 2 sum to (1, 0, 1)
        // before the vector is built.
        return n > 0 ? new class_243(x, 0, z).method_1029() : null;
    }

    /**
     * Flow selection and water calm.
     *
     * <p>Within {@link #calmReach} blocks (axis distance, at most {@value #CALM_MAX}) of vanilla water the
     * flow is {@code ZERO}. Otherwise a non-zero {@code natural} flow is returned as is; a zero one is replaced
     * by the baked direction scaled by the grid's physics speed, or kept when nothing is baked.
     */
    private static class_243 resolve(class_243 natural, class_1922 level, class_2338 pos) {
        // The scan stops at CALM_MAX, so d is either -1 or 1..3. -1 never passes the d > 0 test
        // below.
        int d = axisDistToVanillaWater(level, pos, CALM_MAX);
        // A block two blocks from water is calm only where its cell's reach is 2 or 3. A block one
        // block away is always calm, since reach is at least 1.
        if (d > 0 && d <= calmReach(pos.method_10263(), pos.method_10260())) {
            // A per-cell hash decides how far the calm strip reaches from the vanilla water.
            return class_243.field_1353;
        }
        // Any flow above the small threshold is kept. Only an effectively zero flow is replaced by
        // the baked direction.
        if (natural.method_1027() > 1.0e-6) return natural;
        class_243 baked = bakedFlow(level, pos);
        if (baked == null) return natural;                                  // no baked field -> vanilla
        double sp = StreamFlowGrid.speedForPhysics(level, pos.method_10263(), pos.method_10264(), pos.method_10260());
        // At speed 1.0 the baked vector is returned unscaled. This may be a DIRS entry shared by
        // every caller.
        return sp == 1.0 ? baked : baked.method_1021(sp);
    }

    /**
     * Reach (1..{@value #CALM_MAX} blocks) of the calm strip for this column, from a hash of its 3x3
     * macro-cell, so nearby columns share the same reach.
     */
    private static int calmReach(int x, int z) {
        // floorDiv keeps negative coordinates in whole 3-block cells: x -3..-1 maps to cell -1 and
        // 0..2 to cell 0. Plain division would merge -2..2 into one cell. Int overflow wraps
        // silently, which only mixes the bits.
        int h = Math.floorDiv(x, 3) * 0x165667B1 + Math.floorDiv(z, 3) * 0x27d4eb2f;
        h = (h ^ (h >>> 13)) * 0x4BF19F61;
        // h >>> 8 is never negative, and floorMod by 3 gives 0..2, so the reach is always 1..3.
        return 1 + Math.floorMod(h >>> 8, CALM_MAX);
    }

    /**
     * Smallest distance (1..{@code max}) along the four horizontal axes from {@code pos} to vanilla water,
     * or {@code -1} if there is none within {@code max} blocks.
     */
    private static int axisDistToVanillaWater(class_1922 level, class_2338 pos, int max) {
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        class_2338.class_2339 m = new class_2338.class_2339();
        for (int r = 1; r <= max; r++) {
            // Only the four straight lines are scanned, never diagonals. The first radius with
            // water on any side wins.
            if (isVanillaWater(level, m.method_10103(x + r, y, z)) || isVanillaWater(level, m.method_10103(x - r, y, z))
             || isVanillaWater(level, m.method_10103(x, y, z + r)) || isVanillaWater(level, m.method_10103(x, y, z - r))) {
                return r;
            }
        }
        return -1;
    }

    private static boolean isVanillaWater(class_1922 level, class_2338 p) {
        class_2680 ns = level.method_8320(p);
        // The block-type check means a stream block never counts as vanilla water here, whatever
        // its fluid matches.
        return !(ns.method_26204() instanceof StreamLiquidBlock) && ns.method_26227().method_15767(class_3486.field_15517);
    }

    /** Legacy level -> block-state bridge: the {@code LEVEL} value, with the flow inherited from neighbours. */
    private static class_2680 legacyBlock(int level) {
        // FLOW is set to inherit because the level value carries no direction. The block then
        // takes its direction from its horizontal neighbours.
        return StreamFluids.STREAM_BLOCK.method_9564()
                .method_11657(class_2404.field_11278, level)
                .method_11657(StreamLiquidBlock.FLOW, StreamLiquidBlock.FLOW_INHERIT);
    }

    /** Maps the stream fluids to their vanilla water counterparts; other fluids pass through. */
    private static class_3611 waterEquivalent(class_3611 fluid) {
        if (fluid == StreamFluids.SOURCE) return class_3612.field_15910;
        if (fluid == StreamFluids.FLOWING) return class_3612.field_15909;
        return fluid;
    }

    /**
     * Routes spreading into a liquid container through the container itself. A source the container declines
     * is offered again as plain water. Returns {@code true} when a container was present and the call was
     * consumed.
     */
    private static boolean spreadIntoContainer(class_1936 level, class_2338 pos, class_2680 state,
            class_3610 fluidState) {
        if (state.method_26204() instanceof class_2402 container) {
            // The container is asked once with the stream fluid. Only a source it refused is
            // offered again as water; flowing states are not retried.
            if (!container.method_10311(level, pos, state, fluidState) && fluidState.method_15771()) {
                container.method_10311(level, pos, state, class_3612.field_15910.method_15785());
            }
            // True even when both offers were refused, so the default spreading never runs into a
            // container block.
            return true;
        }
        return false;
    }

    /** Still stream; matches stream and vanilla water. */
    public static final class Source extends class_3621.class_3623 {
        @Override public class_3611 method_15750() { return StreamFluids.FLOWING; }
        @Override public class_3611 method_15751() { return StreamFluids.SOURCE; }
        /**
         * Matching all four fluids lets stream and vanilla water join as one body instead of
         * treating each other as a foreign fluid.
         */
        @Override public boolean method_15780(class_3611 fluid) {
            return fluid == StreamFluids.SOURCE || fluid == StreamFluids.FLOWING
                    || fluid == class_3612.field_15910 || fluid == class_3612.field_15909;
        }
        @Override public class_2680 method_15790(class_3610 state) {
            return legacyBlock(method_15741(state));
        }
        @Override public class_243 method_15782(class_1922 level, class_2338 pos, class_3610 state) {
            return resolve(super.method_15782(level, pos, state), level, pos);
        }
        @Override protected void method_15745(class_1936 level, class_2338 pos, class_2680 blockState,
                class_2350 direction, class_3610 fluidState) {
            // `blockState` is the destination block's state, not the stream's.
            if (!spreadIntoContainer(level, pos, blockState, fluidState))
                super.method_15745(level, pos, blockState, direction, fluidState);
        }
    }

    /** Flowing stream; matches stream and vanilla water. */
    public static final class Flowing extends class_3621.class_3622 {
        @Override public class_3611 method_15750() { return StreamFluids.FLOWING; }
        @Override public class_3611 method_15751() { return StreamFluids.SOURCE; }
        @Override public boolean method_15780(class_3611 fluid) {
            return fluid == StreamFluids.SOURCE || fluid == StreamFluids.FLOWING
                    || fluid == class_3612.field_15910 || fluid == class_3612.field_15909;
        }
        @Override public class_2680 method_15790(class_3610 state) {
            return legacyBlock(method_15741(state));
        }
        @Override public class_243 method_15782(class_1922 level, class_2338 pos, class_3610 state) {
            return resolve(super.method_15782(level, pos, state), level, pos);
        }
        @Override protected void method_15745(class_1936 level, class_2338 pos, class_2680 blockState,
                class_2350 direction, class_3610 fluidState) {
            // `blockState` is the destination block's state, not the stream's.
            if (!spreadIntoContainer(level, pos, blockState, fluidState))
                super.method_15745(level, pos, blockState, direction, fluidState);
        }
    }
}
