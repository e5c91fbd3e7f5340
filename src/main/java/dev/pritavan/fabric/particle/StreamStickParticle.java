/*
 * A particle that moves with the stream current and floats on the water. On each tick, method_3070
 * first saves the current position and ages the particle, removing it once its lifetime is over.
 * When the pathed option is on, it drifts using the velocity it spawned with and sinks or settles
 * using the fluid surface that waterSurfaceNear finds below it. Over the last third of its
 * lifetime it fades out. The nested Provider builds one of these for each spawn request and passes
 * along the shared sprite set.
 */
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

/** A stick caught in the current: drifts with the water, falls until it reaches the surface, and fades out over the last third of its lifetime. */
public class StreamStickParticle extends class_3940 {

    /**
     * Subtracted from field_3869 on every tick the particle spends above the surface, so the fall
     * speeds up from rest: after 3 such ticks field_3869 is -0.135.
     */
    private static final double FALL_ACCEL = 0.045;

    /**
     * Fixed when the particle is built, so later config changes leave particles already alive
     * unchanged; when false, method_3070 never calls method_3069 and the particle stays where it
     * spawned.
     */
    private final boolean pathed;
    /**
     * One mutable position is reused by every probe in waterSurfaceNear, and each probe overwrites
     * the previous coordinates.
     */
    private final class_2338.class_2339 scan = new class_2338.class_2339();

    protected StreamStickParticle(class_638 level, double x, double y, double z, double xd, double yd, double zd,
                                  class_4002 sprites) {
        super(level, x, y, z, sprites.method_74304());
        this.pathed = StreamsConfigFabric.streamBubbles() >= 2;

        // Only the horizontal spawn speeds are kept, and only when pathed; yd is never used.
        if (pathed) {
            this.field_3852 = xd;
            this.field_3850 = zd;
        } else {
            this.field_3852 = 0.0;
            this.field_3850 = 0.0;
        }
        // Starting at zero means the first tick above water falls by exactly FALL_ACCEL.
        this.field_3869 = 0.0;

        this.field_3844 = 0.0F;
        this.field_28786 = 1.0F;
        this.field_3862 = false;
        this.field_3847 = 80 + this.field_3840.method_43048(80);
        this.field_17867 = 0.26F + this.field_3840.method_43057() * 0.12F;
    }

    @Override
    public void method_3070() {
        // The pre-move x, y, z are copied first, so they still hold the previous tick's position
        // even when the particle is removed just below.
        this.field_3858 = this.field_3874;
        this.field_3838 = this.field_3854;
        this.field_3856 = this.field_3871;

        // Post-increment compares the old age: with field_3847 at 100, removal happens on the call
        // where the age was already 100. The early return skips both motion and fade.
        if (this.field_3866++ >= this.field_3847) {
            this.method_3085();
            return;
        }

        if (pathed) {
            double waterY = waterSurfaceNear(this.field_3874, this.field_3854, this.field_3871);
            double yMotion;
            // NaN means no fluid lies within the scan, so the particle keeps falling; it also
            // falls while more than 0.08 above the surface.
            if (Double.isNaN(waterY) || this.field_3854 > waterY + 0.08) {
                field_3869 -= FALL_ACCEL;
                yMotion = field_3869;
            } else {
                // Near or under the surface it eases toward 0.12 above it, moving 5% of the gap
                // per tick: with the surface at 63.9 and y at 63.5 that is +0.026. Resetting
                // field_3869 makes any later fall start from rest.
                yMotion = (waterY + 0.12 - this.field_3854) * 0.05;
                field_3869 = 0.0;
            }
            this.method_3069(field_3852, yMotion, field_3850);
            // Horizontal drift loses 1% per tick, leaving about 37% after 100 ticks.
            field_3852 *= 0.99;
            field_3850 *= 0.99;
        }

        // Integer division sets the start of the fade: a lifetime of 120 starts fading at 80, and
        // at age 100 field_62636 is 1 − 20/40 = 0.5.
        int fadeStart = this.field_3847 * 2 / 3;
        if (this.field_3866 > fadeStart) {
            this.field_62636 = Math.max(0.0F, 1.0F - (float) (this.field_3866 - fadeStart) / (this.field_3847 - fadeStart));
        }
    }

    /** The first fluid surface found scanning down from the particle (≤3 blocks), or NaN when it isn't over a fluid. */
    private double waterSurfaceNear(double px, double py, double pz) {
        int ix = class_3532.method_15357(px);
        int iz = class_3532.method_15357(pz);
        // Adding 0.1 before flooring starts the scan one block higher when the particle sits
        // within 0.1 below a block boundary (y 63.95 starts at 64). Blocks top through top−3 are
        // checked, four in all.
        int top = class_3532.method_15357(py + 0.1);

        for (int dy = 0; dy <= 3; dy++) {
            int y = top - dy;
            scan.method_10103(ix, y, iz);
            class_3610 fluid = field_3851.method_8316(scan);
            if (!fluid.method_15769()) {
                // The offset from method_15763 is added to the block's base y, so fluid at y 63
                // with an offset of 0.9 gives 63.9.
                return y + fluid.method_15763(field_3851, scan);
            }
        }
        return Double.NaN;
    }

    /**
     * The lambda ignores camera and partialTick and applies the same fixed rotation about X to the
     * quaternion on every call.
     */
    public class_3940.class_8981 method_55245() {
        return (quaternion, camera, partialTick) ->
            quaternion.rotationX(-1.4807963F);
    }

    @Override
    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62640;
    }

    /**
     * Sprites are held once per provider and passed to every particle it creates.
     */
    public static class Provider implements class_707<class_2400> {
        private final class_4002 sprites;

        public Provider(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 level,
                                  double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
                                            class_5819 random) {
            // The type, the random source and ySpeed are all dropped here; only the position, the
            // horizontal speeds and the sprites reach the particle.
            return new StreamStickParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, sprites);
        }
    }
}
