// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_707;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Particle factories by particle type; the host's particle manager asks it for a type's factory. */
public interface ParticleFactoryRegistry {
    ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry() {
        private final Map<class_2396<?>, PendingParticleFactory<?>> factories = new LinkedHashMap<>();

        @Override
        public synchronized <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor) {
            factories.put(type, constructor);
        }

        @SuppressWarnings("unchecked")
        @Override
        public synchronized <T extends class_2394> PendingParticleFactory<T> factory(class_2396<T> type) {
            return (PendingParticleFactory<T>) factories.get(type);
        }

        @Override
        public synchronized List<class_2396<?>> types() {
            return List.copyOf(factories.keySet());
        }
    };

    static ParticleFactoryRegistry getInstance() {
        return INSTANCE;
    }

    <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor);

    /** The factory registered for the type, or null. */
    <T extends class_2394> PendingParticleFactory<T> factory(class_2396<T> type);

    /** The types with a factory, in the order registered. */
    List<class_2396<?>> types();

    interface PendingParticleFactory<T extends net.minecraft.class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }
}
