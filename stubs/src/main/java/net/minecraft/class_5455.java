// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

/** Access to the registries of a world by their keys. The host builds one with {@link #of}. */
public interface class_5455 {
    <E> Optional<class_2378<E>> method_46759(class_5321<? extends class_2378<? extends E>> key);

    /** The registry, or NoSuchElementException when there is none under the key. */
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        return this.<E>method_46759(key).orElseThrow(() -> new NoSuchElementException("Missing registry: " + key));
    }

    /** Access to exactly these registries. */
    @SuppressWarnings("unchecked")
    static class_5455 of(class_2378<?>... registries) {
        Map<class_5321<?>, class_2378<?>> byKey = new LinkedHashMap<>();
        for (class_2378<?> r : registries) byKey.put(r.key(), r);
        return new class_5455() {
            @Override public <E> Optional<class_2378<E>> method_46759(class_5321<? extends class_2378<? extends E>> key) {
                return Optional.ofNullable((class_2378<E>) byKey.get(key));
            }
        };
    }
}
