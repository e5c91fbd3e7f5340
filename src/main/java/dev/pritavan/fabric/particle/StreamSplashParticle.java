package dev.pritavan.fabric.particle;

import net.minecraft.class_1163;
import net.minecraft.class_2338;
import net.minecraft.class_2400;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Small splash puff, tinted lightly toward the local water color, that fades out over the last
 * third of its life. An optional larger, longer-lived white form is available.
 */
public class StreamSplashParticle extends class_3940 {
    protected StreamSplashParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                                   class_4002 sprites) {
        super(world, x, y, z, sprites.method_74304());
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        this.field_3844 = 0.25F; // pulls the puff's dispersal down a touch, like a dying splash
        this.field_28786 = 0.9F; // a steady drag so it settles in place rather than flying off
        this.field_3862 = false;
        this.field_3847 = 12 + this.field_3840.method_43048(12); // ~0.6-1.2s: long enough to read as a wash
        this.field_17867 = 0.45F + this.field_3840.method_43057() * 0.35F;
        int waterColor = class_1163.method_4961(world, class_2338.method_49637(x, y, z));
        // Each channel lands in 0.82..1.0. For example, a channel of 63 gives 0.82 + 0.18 * 0.247
        // ≈ 0.864.
        this.field_62633 = 0.82F + 0.18F * (((waterColor >> 16) & 255) / 255.0F);
        this.field_62634 = 0.82F + 0.18F * (((waterColor >> 8) & 255) / 255.0F);
        this.field_62635 = 0.82F + 0.18F * ((waterColor & 255) / 255.0F);
        this.field_62636 = 0.92F;
    }

    public StreamSplashParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                                float scale, class_4002 sprites) {
        this(world, x, y, z, vx, vy, vz, sprites);
        // Scales the random base size of 0.45..0.8.
        this.field_17867 *= scale;
    }

    public StreamSplashParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                                float scale, boolean whiteRising, class_4002 sprites) {
        this(world, x, y, z, vx, vy, vz, scale, sprites);
        // The white form overrides gravity, drag, lifetime and tint. Alpha stays at 0.92.
        if (whiteRising) {
            // Larger, longer-lived white puff with little gravity.
            this.field_3844 = 0.03F;
            this.field_28786 = 0.96F; // let the spray ride out rather than die in place
            // This replaces the lifetime already drawn in the base constructor, giving 28..47
            // ticks.
            this.field_3847 = 28 + this.field_3840.method_43048(20);
            // Applied after scale, so scale 2 gives 3.4 times the random base size.
            this.field_17867 *= 1.7F;
            this.field_62633 = 1.0F;
            this.field_62634 = 1.0F;
            this.field_62635 = 1.0F;
        }
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // For example, a lifetime of 18 gives fadeStart 12, and at age 15 alpha is 0.92 * 0.5 =
        // 0.46.
        int fadeStart = this.field_3847 * 2 / 3;
        if (this.field_3866 > fadeStart) {
            this.field_62636 = 0.92F * Math.max(0.0F, 1.0F - (float) (this.field_3866 - fadeStart) / (this.field_3847 - fadeStart));
        }
    }

    protected class_3940.class_11941 method_74255() {
        return class_3940.class_11941.field_62641;
    }

    public static class Provider implements class_707<class_2400> {
        private final class_4002 sprites;

        public Provider(class_4002 sprites) {
            this.sprites = sprites;
        }

        @Override
        public class_703 method_3090(class_2400 type, class_638 world, double x, double y, double z,
                                     double vx, double vy, double vz, class_5819 random) {
            // Spawns the base form with scale 1 and without the white variant.
            return new StreamSplashParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
