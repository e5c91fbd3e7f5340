package dev.pritavan.host;

import dev.pritavan.fabric.fluid.StreamFluids;
import dev.pritavan.fabric.mixin.WaterTintMixin;
import dev.pritavan.fabric.particle.StreamParticles;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_1163;
import net.minecraft.class_7923;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The entrypoints, called once per test JVM as the start calls them for a client, with what the main entrypoint
 * registers only for a client (stream fluids, particle types) registered when it ran earlier for a server, and
 * the colour resolvers wrapped by WaterTintMixin's injector.
 */
final class ClientFixture {
    private static boolean initialised;

    private ClientFixture() {
    }

    static synchronized void init() throws IOException, ReflectiveOperationException {
        if (initialised) return;
        initialised = true;
        EnvType env = StandInLoader.INSTANCE.getEnvironmentType();
        StandInLoader.INSTANCE.setEnvironmentType(EnvType.CLIENT);
        HostExample.runEntrypoints(true);
        StandInLoader.INSTANCE.setEnvironmentType(env);
        if (class_7923.field_41173.method_10221(StreamFluids.SOURCE) == null) StreamFluids.register();
        if (class_7923.field_41180.method_10221(StreamParticles.STREAM_BUBBLE) == null) StreamParticles.register();
        // The mixin's own injector runs on the resolvers, as it would on the class's fields once applied.
        WaterTintMixin.field_5666 = class_1163.field_5666;
        WaterTintMixin.field_5665 = class_1163.field_5665;
        WaterTintMixin.field_5664 = class_1163.field_5664;
        Method wrap = WaterTintMixin.class.getDeclaredMethod("pritavan$wrapResolvers", CallbackInfo.class);
        wrap.setAccessible(true);
        wrap.invoke(null, (Object) null);
        class_1163.field_5666 = WaterTintMixin.field_5666;
        class_1163.field_5665 = WaterTintMixin.field_5665;
        class_1163.field_5664 = WaterTintMixin.field_5664;
    }
}
