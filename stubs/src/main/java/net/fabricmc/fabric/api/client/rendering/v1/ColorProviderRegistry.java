// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_2248;
import net.minecraft.class_322;

import java.util.IdentityHashMap;
import java.util.Map;

/** Colour providers by block (or item); the host's renderer asks it for an object's provider. */
public interface ColorProviderRegistry<T, Provider> {
    ColorProviderRegistry<class_2248, class_322> BLOCK = new ColorProviderRegistry<>() {
        private final Map<class_2248, class_322> providers = new IdentityHashMap<>();

        @SafeVarargs
        @Override
        public final synchronized void register(class_322 provider, class_2248... objects) {
            for (class_2248 block : objects) providers.put(block, provider);
        }

        @Override
        public synchronized class_322 get(class_2248 object) {
            return providers.get(object);
        }
    };

    @SuppressWarnings("unchecked")
    void register(Provider provider, T... objects);

    /** The provider registered for the object, or null. */
    Provider get(T object);
}
