/*
 * Client particle for stream foam. The constructor copies the spawn velocity and sets no gravity,
 * a light drag, and a random lifetime and size. Each tick lets the base class move the particle,
 * then scales its alpha down from baseAlpha across the final third of its life. The provider
 * builds only the default translucent form; the public constructor adds a size scale and a solid
 * flag.
 */
package dev.pritavan.fabric.particle;

import net.minecraft.class_2400;
import net.minecraft.class_3940;
import net.minecraft.class_4002;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_707;

/**
 * Soft white foam that drifts with the velocity it is spawned with and fades out over the last
 * third of its life.
 */
public class StreamFoamParticle extends class_3940 {
    /**
     * Starting alpha for the fade in the tick, so the tick reads whatever a constructor last set
     * here.
     */
    private float baseAlpha = 0.4F;

    protected StreamFoamParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                                 class_4002 sprites) {
        super(world, x, y, z, sprites.method_74304());
        this.field_3852 = vx;
        this.field_3869 = vy;
        this.field_3850 = vz;
        this.field_3844 = 0.0F;
        this.field_28786 = 0.92F; // a calm drag -- foam rides the stream, it doesn't tumble
        this.field_3862 = false;
        this.field_3847 = 24 + this.field_3840.method_43048(16);
        this.field_17867 = 0.9F + this.field_3840.method_43057() * 0.6F;
        // Plain white.
        this.field_62633 = 1.0F;
        this.field_62634 = 1.0F;
        this.field_62635 = 1.0F;
        this.field_62636 = this.baseAlpha;
    }

    public StreamFoamParticle(class_638 world, double x, double y, double z, double vx, double vy, double vz,
                              float scale, boolean solid, class_4002 sprites) {
        this(world, x, y, z, vx, vy, vz, sprites);
        this.field_17867 *= scale;
        // Solid foam starts at 0.85, and alpha is reset because the delegated constructor already
        // applied 0.4.
        this.baseAlpha = solid ? 0.85F : 0.4F;
        this.field_62636 = this.baseAlpha;
    }

    @Override
    public void method_3070() {
        super.method_3070();
        // With a lifetime of 30, fadeStart is 20, and at age 25 alpha is baseAlpha times 1 - 5/10,
        // which is half. The lifetime is at least 24, so the divisor is at least 8.
        int fadeStart = this.field_3847 * 2 / 3;
        if (this.field_3866 > fadeStart) {
            this.field_62636 = this.baseAlpha * Math.max(0.0F, 1.0F - (float) (this.field_3866 - fadeStart) / (this.field_3847 - fadeStart));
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
            return new StreamFoamParticle(world, x, y, z, vx, vy, vz, this.sprites);
        }
    }
}
