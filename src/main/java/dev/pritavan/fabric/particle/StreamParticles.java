package dev.pritavan.fabric.particle;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Holds the five particle types. None are bound to an id until register() runs.
 */
public final class StreamParticles {
    /** A bubble carried along the current. */
    public static final class_2400 STREAM_BUBBLE = FabricParticleTypes.simple();
    /** A small splash puff. */
    public static final class_2400 STREAM_SPLASH = FabricParticleTypes.simple();
    /** Soft foam drifting with the velocity it is spawned with. */
    public static final class_2400 STREAM_FOAM = FabricParticleTypes.simple();
    /** A leaf drifting on the stream; registered under {@code pritavan:stream_leaf}. */
    public static final class_2400 STREAM_LEAF = FabricParticleTypes.simple();
    /** A stick drifting on the stream; registered under {@code pritavan:stream_stick}. */
    public static final class_2400 STREAM_STICK = FabricParticleTypes.simple();

    /**
     * Each type must be registered under its id before it can be spawned or given a provider. Ids
     * follow the form pritavan:<name>.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("pritavan", "stream_bubble"), STREAM_BUBBLE);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("pritavan", "stream_splash"), STREAM_SPLASH);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("pritavan", "stream_foam"), STREAM_FOAM);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("pritavan", "stream_leaf"), STREAM_LEAF);
        class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("pritavan", "stream_stick"), STREAM_STICK);
    }

    private StreamParticles() {}
}
