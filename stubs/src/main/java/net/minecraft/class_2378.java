// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * A registry of T: entries by id and key, the id of a value, entries in registration order, tags.
 * {@link class_2370} is the one implementation; the host creates registries with it, fills them
 * with {@link #method_10230} or {@link #add}, and binds tags with {@link #bindTag}.
 */
public interface class_2378<T> extends Iterable<T> {
    /** Registers the value under the id and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(class_5321.method_29179(registry.key(), id), value);
        return value;
    }

    /** This registry's key. */
    class_5321<? extends class_2378<T>> key();

    /** Adds an entry (host side); throws IllegalStateException when the key is taken. */
    class_6880.class_6883<T> add(class_5321<T> key, T value);

    /** Makes the tag hold exactly these values (host side, when tags are loaded). */
    void bindTag(class_6862<T> tag, Collection<T> values);

    /** The entries of the tag, in registration order. */
    List<class_6880<T>> tag(class_6862<T> tag);

    /** The holder of a registered value, empty when the value is not registered. */
    Optional<class_6880<T>> entryOf(T value);

    /** The value under the id, or null. */
    T method_63535(class_2960 id);

    default Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(method_63535(id));
    }

    default Optional<T> method_31189(class_5321<T> key) {
        return method_46746(key).map(class_6880::comp_349);
    }

    Optional<class_6880<T>> method_10223(class_2960 id);

    default Optional<class_6880<T>> method_46746(class_5321<T> key) {
        return key.registryId().equals(key().method_29177()) ? method_10223(key.method_29177()) : Optional.empty();
    }

    /** The id of a registered value, or null. */
    class_2960 method_10221(T value);

    Set<Map.Entry<class_5321<T>, T>> method_29722();
}
