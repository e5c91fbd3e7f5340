/*
 * Defines the stream's liquid block, which adds a baked direction property FLOW next to the liquid
 * level and draws client-side particles from the current flow. Each display tick the block reads
 * the fluid's flow vector, detects whether it sits at the foot of, or inside, a falling column,
 * and emits cascade effects that ignore the particle budget. It then adds surface effects under
 * open air that do count against the budget. One budget counter is shared through static fields by
 * every stream block. The counter resets whenever the game time read from the level changes, and
 * spawn() checks and advances it.
 */
package dev.pritavan.fabric.fluid;

import dev.pritavan.compat.CascadeBridge;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.fabric.particle.StreamParticles;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2758;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * Liquid block of the stream fluid. Carries a baked horizontal flow direction in {@link #FLOW} and emits
 * splash, bubble and debris particles in {@code randomDisplayTick}, with a per-tick particle budget.
 */
public class StreamLiquidBlock extends class_2404 {
    /** Baked direction for still water (index into {@link #DIRS}); {@value #FLOW_INHERIT} = inherit from neighbours. */
    public static final class_2758 FLOW = class_2758.method_11867("flow", 0, 8);
    /**
     * One past the last DIRS index, and also the top of FLOW's 0..8 range, so it can never be read
     * as a direction.
     */
    public static final int FLOW_INHERIT = 8;

    /** Highest column of falling fluid measured above a cascade foot. */
    private static final int MAX_FALL_SCAN = 16;

    // Particle budget shared by all stream blocks within one game tick.
    private static long lastParticleTick = Long.MIN_VALUE;
    /**
     * Counts every spawn this tick, including budget-exempt ones, so cascade bursts can use up the
     * budget before surface effects run.
     */
    private static int particlesThisTick = 0;
    /**
     * Re-read from the config on every display tick, so a config change takes effect at once.
     */
    private static int particleBudget = 0;
    /** While set, {@link #spawn} ignores the budget (cascade effects). */
    private static boolean capExempt = false;

    /** Eight horizontal unit vectors, 45° apart, starting at +X and turning towards +Z. */
    public static final class_243[] DIRS = new class_243[8];

    static {
        // Index i gives angle i·45°. For example, i=2 gives (cos 90°, 0, sin 90°), about (0, 0,
        // 1), and i=5 gives about (-0.707, 0, -0.707).
        for (int i = 0; i < 8; i++) {
            double a = i * (Math.PI / 4);
            DIRS[i] = new class_243(Math.cos(a), 0.0, Math.sin(a));
        }
    }

    public StreamLiquidBlock(class_3609 fluid, class_4970.class_2251 properties) {
        super(fluid, properties);
        // The default state has level 0 and FLOW 0, which is the +X direction, not FLOW_INHERIT.
        // States that should inherit must set FLOW explicitly, as legacyBlock does.
        method_9590(method_9595().method_11664()
                .method_11657(field_11278, 0)
                .method_11657(FLOW, 0));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Keeps the inherited liquid-level property, which the constructor's default state and the
        // spilling check rely on.
        super.method_9515(builder);
        builder.method_11667(FLOW);
    }


    // ---- particles ----------------------------------------------------------------------------------

    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        // A setting of 0 turns off every particle, cascade effects included.
        if (StreamsConfigFabric.streamBubbles() == 0) {
            return;
        }
        long gameTime = level.method_75260();
        // The first call in a new game tick clears the shared counter. Later calls in the same
        // tick keep adding to it.
        if (gameTime != lastParticleTick) {
            lastParticleTick = gameTime;
            particlesThisTick = 0;
        }
        particleBudget = StreamsConfigFabric.maxStreamParticles();
        class_243 flow = state.method_26227().method_15758(level, pos);
        double fx = flow.field_1352;
        double fz = flow.field_1350;
        // The horizontal flow is normalised so that the drift speeds below depend only on
        // direction. A zero flow stays (0, 0), which gives particles no sideways drift.
        double mag = Math.sqrt(fx * fx + fz * fz);
        if (mag > 0.0001) {
            fx /= mag;
            fz /= mag;
        }
        // A non-zero liquid level marks a non-source block, which is treated as spilling water.
        boolean spilling = state.method_11654(field_11278) != 0;
        double px = pos.method_10263() + random.method_43058();
        double pz = pos.method_10260() + random.method_43058();

        // Cascade effects are not limited by the budget.
        capExempt = true;
        class_3610 here = state.method_26227();
        class_3610 above = level.method_8316(pos.method_10084());
        class_3610 below = level.method_8316(pos.method_10074());
        // The property check comes first because fluid states without the falling property, such
        // as air, cannot be read for it.
        boolean thisFalling = here.method_28498(class_3609.field_15902) && here.method_11654(class_3609.field_15902);
        boolean aboveFalling = above.method_28498(class_3609.field_15902) && above.method_11654(class_3609.field_15902);
        boolean belowFalling = below.method_28498(class_3609.field_15902) && below.method_11654(class_3609.field_15902);
        // Foot of a falling column: falling fluid above, none below.
        boolean cascadeBase = aboveFalling && !belowFalling;
        int fallHeight = 0;
        if (cascadeBase) {
            // A falling foot counts itself from dy=0, and a still foot starts one block up. For
            // example, a still block under three falling blocks gives fallHeight=3. The scan stops
            // at the first non-falling block and counts at most 17.
            for (int dy = thisFalling ? 0 : 1; dy <= MAX_FALL_SCAN; dy++) {
                class_3610 col = level.method_8316(pos.method_10086(dy));
                if (!col.method_28498(class_3609.field_15902) || !col.method_11654(class_3609.field_15902)) {
                    break;
                }
                fallHeight++;
            }
        }
        boolean bigDropFoot = cascadeBase && fallHeight >= 2;
        boolean columnFace = thisFalling && (aboveFalling || belowFalling);
        if (bigDropFoot) {
            double surfaceY = pos.method_10264() + 0.9;
            // Chance fallHeight/9, so it always fires from height 9 up. CascadeBridge.fireAt is
            // called only when the roll passes, and a true result skips this particle.
            if (random.method_43048(9) < fallHeight && !CascadeBridge.fireAt(level, pos.method_10263(),
                    pos.method_10264(), pos.method_10260(), fallHeight)) {
                double ox = (random.method_43058() - 0.5) * 0.6;
                double oz = (random.method_43058() - 0.5) * 0.6;
                spawn(level, class_2398.field_11204, px + ox, surfaceY + random.method_43058() * 0.2, pz + oz,
                        fx * 0.04 + ox * 0.15, 0.04 + random.method_43058() * 0.06, fz * 0.04 + oz * 0.15);
            }
            if (random.method_43048(2) == 0) {
                double ox = (random.method_43058() - 0.5) * 0.6;
                double oz = (random.method_43058() - 0.5) * 0.6;
                spawn(level, class_2398.field_11202, px + ox, surfaceY + random.method_43058() * 0.2, pz + oz,
                        fx * 0.08 + ox * 0.5, 0.16 + random.method_43058() * 0.24, fz * 0.08 + oz * 0.5);
            }
        } else if (columnFace) {
            if (random.method_43048(6) == 0) {
                spawn(level, class_2398.field_11202, px, pos.method_10264() + 0.6, pz, fx * 0.06,
                        0.06 + random.method_43058() * 0.1, fz * 0.06);
            }
        } else if (cascadeBase) {
            if (random.method_43048(3) == 0) {
                spawn(level, class_2398.field_11202, px, pos.method_10264() + 0.5, pz, fx * 0.06,
                        0.08 + random.method_43058() * 0.08, fz * 0.06);
            }
            if (random.method_43048(10) == 0) {
                double ang = random.method_43058() * (Math.PI * 2);
                double spd = 0.08 * (0.4 + random.method_43058() * 0.8);
                spawn(level, StreamParticles.STREAM_SPLASH, px, pos.method_10264() + 0.5, pz, Math.cos(ang) * spd,
                        0.05 + random.method_43058() * 0.06, Math.sin(ang) * spd);
            }
        }
        if (bigDropFoot) {
            // Radial spray, growing with the fall height.
            double surfaceY = pos.method_10264() + 1.0;
            // For example, fallHeight 4 gives 7 spray particles with power 0.34. The cap of 28 is
            // reached at height 16.
            int spray = Math.min((int) (fallHeight * 1.75), 28);
            double power = 0.22 + fallHeight * 0.03;
            for (int i = 0; i < spray; i++) {
                double ang = random.method_43058() * (Math.PI * 2);
                double spd = power * (0.5 + random.method_43058() * 0.7);
                double ox = Math.cos(ang);
                double oz = Math.sin(ang);
                spawn(level, class_2398.field_11202, px + ox * 0.2, surfaceY + random.method_43058() * 0.2,
                        pz + oz * 0.2, ox * spd, 0.3 + random.method_43058() * 0.3, oz * spd);
            }
        }
        if (bigDropFoot) {
            // Splash burst, growing with the fall height.
            int burst = Math.min((int) ((8 + fallHeight * 2) * 1.75), 70);
            double power = 0.18 + fallHeight * 0.04;
            for (int i = 0; i < burst; i++) {
                double ang = random.method_43058() * (Math.PI * 2);
                double spd = power * (0.4 + random.method_43058() * 0.8);
                double ox = Math.cos(ang);
                double oz = Math.sin(ang);
                spawn(level, StreamParticles.STREAM_SPLASH, px + ox * 0.25,
                        pos.method_10264() + 0.6 + random.method_43058() * 0.3, pz + oz * 0.25, ox * spd,
                        0.06 + random.method_43058() * 0.08, oz * spd);
            }
        }
        capExempt = false;

        // Surface effects only below open air.
        if (!above.method_15769()) {
            return;
        }
        double drift = spilling ? 0.16 : 0.1;
        // Spilling water bubbles three times as often (1 in 14 against 1 in 42) and drifts faster.
        if (random.method_43048(spilling ? 14 : 42) == 0) {
            int clump = 2 + random.method_43048(3);
            for (int i = 0; i < clump; i++) {
                spawn(level, StreamParticles.STREAM_BUBBLE, px + (random.method_43058() - 0.5) * 0.4,
                        pos.method_10264() + 0.8, pz + (random.method_43058() - 0.5) * 0.4, fx * drift, 0.0, fz * drift);
            }
        }
        if (StreamsConfigFabric.streamDebris() && random.method_43048(357) == 0) {
            spawn(level, StreamParticles.STREAM_LEAF, px, pos.method_10264() + 0.9, pz, fx * drift, 0.0, fz * drift);
        }
        if (StreamsConfigFabric.streamDebris() && random.method_43048(9600) == 0) {
            spawn(level, StreamParticles.STREAM_STICK, px, pos.method_10264() + 0.9, pz, fx * drift, 0.0, fz * drift);
        }
        // Splash where spilling water runs out of the stream.
        if (spilling && mag > 0.0001) {
            // Rounding the unit flow picks the neighbour ahead. A diagonal flow (0.707, 0.707)
            // picks the diagonal block, and components below 0.5 round to 0.
            int aox = (int) Math.round(fx);
            int aoz = (int) Math.round(fz);
            if (aox != 0 || aoz != 0) {
                class_3610 ahead = level.method_8316(pos.method_10069(aox, 0, aoz));
                boolean streamAhead = ahead.method_15772() == StreamFluids.FLOWING
                        || ahead.method_15772() == StreamFluids.SOURCE;
                if (!streamAhead && random.method_43048(7) == 0) {
                    spawn(level, StreamParticles.STREAM_SPLASH, px + aox * 0.4, pos.method_10264() + 0.85,
                            pz + aoz * 0.4, fx * 0.12, 0.05 + random.method_43058() * 0.07, fz * 0.12);
                }
            }
        }
        // Flecks on edges towards non-stream blocks or streams with a different baked direction.
        int fi = state.method_11654(FLOW);
        for (class_2350 d : class_2350.class_2353.field_11062) {
            class_2338 np = pos.method_10093(d);
            class_2680 ns = level.method_8320(np);
            // FLOW_INHERIT on either block counts as a match, so only two blocks that each carry a
            // different own direction, or a non-stream neighbour, produce flecks.
            boolean matches = ns.method_26204() instanceof StreamLiquidBlock
                    && (ns.method_11654(FLOW) == fi || ns.method_11654(FLOW) == FLOW_INHERIT || fi == FLOW_INHERIT);
            if (!matches && random.method_43048(8) == 0) {
                double bx = px + d.method_10148() * 0.5;
                double bz = pz + d.method_10165() * 0.5;
                int flecks = 1 + random.method_43048(2);
                for (int i = 0; i < flecks; i++) {
                    double ang = random.method_43058() * (Math.PI * 2);
                    double spd = 0.05 * (0.5 + random.method_43058());
                    spawn(level, StreamParticles.STREAM_SPLASH, bx + (random.method_43058() - 0.5) * 0.25,
                            pos.method_10264() + 0.82, bz + (random.method_43058() - 0.5) * 0.25, Math.cos(ang) * spd,
                            0.06 + random.method_43058() * 0.08, Math.sin(ang) * spd);
                }
            }
        }
        if (spilling && random.method_43048(5) == 0) {
            spawn(level, class_2398.field_11202, px, pos.method_10264() + 0.9, pz, fx * 0.14,
                    0.1 + random.method_43058() * 0.12, fz * 0.14);
        }
        if (spilling && random.method_43048(8) == 0) {
            spawn(level, StreamParticles.STREAM_SPLASH, px, pos.method_10264() + 0.7, pz, fx * 0.06,
                    0.03 + random.method_43058() * 0.04, fz * 0.06);
        }
    }

    /** Adds a particle unless this tick's budget is used up (ignored while {@link #capExempt} is set). */
    private static void spawn(class_1937 level, class_2394 type, double x, double y, double z, double vx, double vy,
            double vz) {
        // Exempt spawns skip this check but still advance the counter.
        if (!capExempt && particlesThisTick >= particleBudget) {
            return;
        }
        particlesThisTick++;
        level.method_8406(type, x, y, z, vx, vy, vz);
    }
}
