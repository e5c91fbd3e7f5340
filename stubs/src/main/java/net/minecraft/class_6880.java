// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/** A holder of a value: its key and tags when it is a registry entry. */
public interface class_6880<T> {
    T comp_349();

    /** The entry's key; empty for a value held outside any registry. */
    Optional<class_5321<T>> method_40230();

    /** Whether the entry is in the tag; a value held outside any registry is in none. */
    default boolean method_40220(class_6862<T> tag) {
        return false;
    }

    default boolean method_40225(class_5321<T> key) {
        return method_40230().map(key::equals).orElse(false);
    }

    /** A holder of a value that is in no registry: no key, no tags. */
    static <T> class_6880<T> method_40223(T value) {
        return new class_6880<>() {
            @Override public T comp_349() { return value; }
            @Override public Optional<class_5321<T>> method_40230() { return Optional.empty(); }
        };
    }

    /** A registry entry: key, value and the tags its registry bound to it. */
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;
        final Set<class_6862<T>> tags = new HashSet<>();

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override public T comp_349() { return value; }
        @Override public Optional<class_5321<T>> method_40230() { return Optional.of(key); }
        @Override public boolean method_40220(class_6862<T> tag) { return tags.contains(tag); }

        /** The tags bound to this entry. */
        public Set<class_6862<T>> tags() {
            return Set.copyOf(tags);
        }

        @Override public String toString() {
            return "Reference{" + key + "=" + value + "}";
        }
    }
}
