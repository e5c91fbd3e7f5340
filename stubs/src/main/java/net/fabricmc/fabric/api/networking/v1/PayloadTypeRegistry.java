// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import java.util.HashMap;
import java.util.Map;

/** The payload types of one direction and phase, each with its codec. */
public interface PayloadTypeRegistry<B> {
    PayloadTypeRegistry<class_9129> PLAY_S2C = new Impl<>();

    static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /** Registers the type's codec; throws IllegalArgumentException when the type is taken. */
    <T extends class_8710> Object register(class_8710.class_9154<T> id, class_9139<? super B, T> codec);

    /** The codec registered for the type, or null. */
    <T extends class_8710> class_9139<? super B, T> codec(class_8710.class_9154<T> id);

    final class Impl<B> implements PayloadTypeRegistry<B> {
        private final Map<class_8710.class_9154<?>, class_9139<? super B, ?>> codecs = new HashMap<>();

        private Impl() {
        }

        @Override
        public synchronized <T extends class_8710> Object register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
            if (codecs.containsKey(id)) throw new IllegalArgumentException("Packet type " + id.id() + " is already registered");
            codecs.put(id, codec);
            return id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized <T extends class_8710> class_9139<? super B, T> codec(class_8710.class_9154<T> id) {
            return (class_9139<? super B, T>) codecs.get(id);
        }
    }
}
