// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.Objects;

/** A registry key: the id of a registry and the id of an entry in it. */
public final class class_5321<T> {
    private static final class_2960 ROOT = class_2960.method_60655("minecraft", "root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    /** The entry's id. */
    public class_2960 method_29177() {
        return value;
    }

    /** The id of the registry the entry belongs to. */
    public class_2960 registryId() {
        return registry;
    }

    /** The key of a registry (an entry of the root registry). */
    public static <T> class_5321<class_2378<T>> method_29180(class_2960 registryId) {
        return new class_5321<>(ROOT, registryId);
    }

    /** The key of an entry of the given registry. */
    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_5321<>(registry.value, id);
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override public int hashCode() {
        return Objects.hash(registry, value);
    }

    @Override public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
