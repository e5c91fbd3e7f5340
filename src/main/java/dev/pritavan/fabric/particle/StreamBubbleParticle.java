package dev.pritavan.fabric.particle;

import dev.pritavan.fabric.StreamsConfigFabric;

import net.minecraft.class_2338;
import net.minecraft.class_2400;
import net.minecraft.class_3532;
import net.minecraft.class_3610;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Pale bubble. When stream bubbles are pathed it is carried along the current, held just at the
 * fluid surface below it, and falls where it sits too far above any fluid. It fades out over the
 * last third of its life.
 */
public class StreamBubbleParticle extends class_3940 {
    private static final double FALL_ACCEL = 0.045;
    private final boolean pathed;
    /**
     * A single mutable position is reused for every fluid lookup, so ticks allocate none.
     */
    private final class_2338.class_2339 scan = new class_2338.class_2339();

    protected StreamBubbleParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                                   class_4002 sprites) {
        super(world, x, y, z, sprites.method_74304());
        // Read once when the particle is built, so a config change only affects particles spawned
        // later.
        this.pathed = StreamsConfigFabric.streamBubbles() >= 2;
        if (pathed) {
            this.field_3852 = vx;
            this.field_3850 = vz;
        } else {
            this.field_3852 = 0;
            this.field_3850 = 0;
        }
        this.field_3869 = 0;
        this.field_3844 = 0.0F;
        this.field_28786 = 1.0F;
        this.field_3862 = false;
        // nextInt(24) gives 0..23, so the lifetime is 24..47 ticks.
        this.field_3847 = 24 + this.field_3840.method_43048(24);
        // A little independent size spread so a stream's worth of bubbles don't look stamped.
        this.field_17867 *= 0.5F + this.field_3840.method_43057() * 0.5F;
        // Pale blue tint.
        this.field_62633 = 0.82F;
        this.field_62634 = 0.9F;
        this.field_62635 = 1.0F;
        this.field_62636 = 0.75F;
    }

    @Override
    public void method_3070() {
        // super.method_3070() is not called, so this override does all its own bookkeeping and
        // removal.
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;
        // The compare uses the count from before the increment, so the particle is removed on the
        // tick the count reaches the lifetime.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }
        if (pathed) {
            // Near a fluid surface the bubble snaps to just above it and the current carries it
            // sideways; otherwise it falls with increasing speed.
            double surface = waterSurfaceNear(this.field_3874, this.field_3854, this.field_3871);
            double ydelta;
            // Within 0.08 above the surface, or anywhere below it, the bubble is placed at surface
            // + 0.06 in one step and its fall speed resets. For example, with the surface at
            // 63.875 and the bubble at 63.9, it moves 0.035 up.
            if (!Double.isNaN(surface) && this.field_3854 <= surface + 0.08) {
                ydelta = surface + 0.06 - this.field_3854;
                this.field_3869 = 0;
            } else {
                // The fall speed grows by 0.045 each tick. After 5 ticks of falling it moves 0.225
                // per tick.
                field_3869 -= FALL_ACCEL;
                ydelta = field_3869;
            }
            this.method_3069(this.field_3852, ydelta, this.field_3850);
            // Sideways speed decays 1% per tick. After 47 ticks about 62% is left.
            this.field_3852 *= 0.99;
            this.field_3850 *= 0.99;
        }
        // The fade window is never empty, because the lifetime is at least 24. For example, a
        // lifetime of 30 gives fadeStart 20, and at age 25 alpha is 0.75 * 0.5 = 0.375.
        int fadeStart = this.field_3847 * 2 / 3;
        if (this.field_3866 > fadeStart) {
            this.field_62636 = 0.75F * Math.max(0.0F, 1.0F - (float) (this.field_3866 - fadeStart) / (this.field_3847 - fadeStart));
        }
    }

    /**
     * Top of the first fluid found scanning down up to four blocks from just above the point, or
     * NaN if there is none.
     */
    private double waterSurfaceNear(double px, double py, double pz) {
        int bx = class_3532.method_15357(px);
        int bz = class_3532.method_15357(pz);
        // Starting at floor(py + 0.1) also checks the block above when py sits within 0.1 of a
        // block boundary.
        int topY = class_3532.method_15357(py + 0.1);
        for (int dy = 0; dy <= 3; dy++) {
            int by = topY - dy;
            this.scan.method_10103(bx, by, bz);
            class_3610 fluid = this.field_3851.method_8316(this.scan);
            if (!fluid.method_15769()) return by + fluid.method_15763(this.field_3851, this.scan);
        }
        return Double.NaN;
    }

    @Override
    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62640;
    }

    public static class Provider implements class_707<class_2400> {
        private final class_4002 sprites;

        public Provider(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z,
                                     double vx, double vy, double vz, class_5819 random) {
            return new StreamBubbleParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
