package dev.pritavan.fabric.particle;

import dev.pritavan.fabric.StreamsConfigFabric;

import net.minecraft.class_1163;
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
 * Drifting river leaf tinted with the local foliage color. When stream particles are pathed it is
 * carried along the current and eased toward the fluid surface below it; it falls where it sits
 * too far above any fluid, and fades out over the last third of its life.
 */
public class StreamLeafParticle extends class_3940 {
    private static final double FALL_ACCEL = 0.045;
    private final boolean pathed;
    private final class_2338.class_2339 scan = new class_2338.class_2339();

    protected StreamLeafParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                                 class_4002 sprites) {
        super(world, x, y, z, sprites.method_74304());
        // Pathing shares the streamBubbles setting with StreamBubbleParticle and uses the same
        // threshold of 2.
        this.pathed = StreamsConfigFabric.streamBubbles() >= 2;
        if (pathed) {
            this.field_3852 = vx;
            this.field_3850 = vz;
        } else {
            // When not pathed, the leaf never moves and only ages and fades.
            this.field_3852 = 0;
            this.field_3850 = 0;
        }
        this.field_3869 = 0;
        this.field_3844 = 0.0F;
        this.field_28786 = 1.0F;
        this.field_3862 = false;
        // The lifetime is 60..119 ticks, longer than bubbles.
        this.field_3847 = 60 + this.field_3840.method_43048(60);
        // The size is set outright to 0.2..0.3 rather than scaled from the default.
        this.field_17867 = 0.2F + this.field_3840.method_43057() * 0.1F;
        // Tint from the foliage color at the spawn position.
        int foliageColor = class_1163.method_4966(world, class_2338.method_49637(x, y, z));
        // Unpacks a 0xRRGGBB int into 0..1 channels. For example, a red byte of 0x48 gives 72/255
        // ≈ 0.28.
        this.field_62633 = ((foliageColor >> 16) & 0xFF) / 255.0F;
        this.field_62634 = ((foliageColor >> 8) & 0xFF) / 255.0F;
        this.field_62635 = (foliageColor & 0xFF) / 255.0F;
    }

    @Override
    public void method_3070() {
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;
        // The compare uses the count from before the increment, as in StreamBubbleParticle.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }
        if (this.pathed) {
            // Near a fluid surface the leaf eases toward just above it while the current carries
            // it sideways; otherwise it falls with increasing speed.
            double surface = waterSurfaceNear(this.field_3874, this.field_3854, this.field_3871);
            double ydelta;
            if (!Double.isNaN(surface) && this.field_3854 <= surface + 0.08) {
                // Moves 5% of the gap to surface + 0.12 each tick. For example, at 0.1 below the
                // surface the gap is 0.22, so the leaf rises 0.011. The target is above the 0.08
                // band edge, so the leaf rises to about that edge, falls one tick, and is eased up
                // again.
                ydelta = (surface + 0.12 - this.field_3854) * 0.05;
                this.field_3869 = 0;
            } else {
                this.field_3869 -= FALL_ACCEL;
                ydelta = this.field_3869;
            }
            this.method_3069(this.field_3852, ydelta, this.field_3850);
            this.field_3852 *= 0.99;
            this.field_3850 *= 0.99;
        }
        int fadeStart = this.field_3847 * 2 / 3;
        if (this.field_3866 > fadeStart) {
            // Scales from full alpha rather than from a base value.
            this.field_62636 = Math.max(0.0F, 1.0F - (float) (this.field_3866 - fadeStart) / (this.field_3847 - fadeStart));
        }
    }

    /**
     * Top of the first fluid found scanning down up to four blocks from just above the point, or
     * NaN if there is none.
     */
    private double waterSurfaceNear(double px, double py, double pz) {
        int bx = class_3532.method_15357(px);
        int bz = class_3532.method_15357(pz);
        int topY = class_3532.method_15357(py + 0.1);
        for (int dy = 0; dy <= 3; dy++) {
            int by = topY - dy;
            this.scan.method_10103(bx, by, bz);
            class_3610 fluid = this.field_3851.method_8316(this.scan);
            if (!fluid.method_15769()) return by + fluid.method_15763(this.field_3851, this.scan);
        }
        return Double.NaN;
    }

    // Lies nearly flat, tilted slightly off horizontal.
    public class_3940.class_8981 method_55245() {
        // 1.4807963 rad is 0.09 rad, about 5°, short of π/2, which leaves the quad just off flat.
        return (quaternion, camera, partialTick) -> quaternion.rotationX(-1.4807963F);
    }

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
            return new StreamLeafParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
