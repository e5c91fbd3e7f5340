// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/** The registry: map-backed, in registration order. */
public class class_2370<T> implements class_7922<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    @Override public class_5321<? extends class_2378<T>> key() {
        return key;
    }

    /**
     * Unlike the game's registry, which refuses new entries once it is frozen, this stub never
     * freezes, so entries can be added at any time; only an id that is already taken is refused.
     */
    @Override
    public synchronized class_6880.class_6883<T> add(class_5321<T> entryKey, T value) {
        if (byId.containsKey(entryKey.method_29177())) throw new IllegalStateException("Duplicate entry " + entryKey);
        class_6880.class_6883<T> holder = new class_6880.class_6883<>(entryKey, value);
        byId.put(entryKey.method_29177(), holder);
        byValue.put(value, holder);
        return holder;
    }

    @Override
    public synchronized void bindTag(class_6862<T> tag, Collection<T> values) {
        byId.values().forEach(h -> h.tags.remove(tag));
        for (T v : values) {
            class_6880.class_6883<T> h = byValue.get(v);
            if (h == null) throw new IllegalArgumentException("Tag " + tag.comp_327() + " names an unregistered value " + v);
            h.tags.add(tag);
        }
    }

    @Override
    public synchronized List<class_6880<T>> tag(class_6862<T> tag) {
        List<class_6880<T>> out = new ArrayList<>();
        for (class_6880.class_6883<T> h : byId.values()) if (h.method_40220(tag)) out.add(h);
        return out;
    }

    @Override public synchronized Optional<class_6880<T>> entryOf(T value) {
        return Optional.ofNullable(byValue.get(value));
    }

    @Override public synchronized T method_63535(class_2960 id) {
        class_6880.class_6883<T> h = byId.get(id);
        return h == null ? null : h.comp_349();
    }

    @Override public synchronized Optional<class_6880<T>> method_10223(class_2960 id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override public synchronized class_2960 method_10221(T value) {
        class_6880.class_6883<T> h = byValue.get(value);
        return h == null ? null : h.method_40230().get().method_29177();
    }

    @Override public synchronized Set<Map.Entry<class_5321<T>, T>> method_29722() {
        Set<Map.Entry<class_5321<T>, T>> out = new LinkedHashSet<>();
        for (class_6880.class_6883<T> h : byId.values()) out.add(new AbstractMap.SimpleImmutableEntry<>(h.method_40230().get(), h.comp_349()));
        return out;
    }

    @Override public synchronized Iterator<T> iterator() {
        List<T> values = new ArrayList<>();
        byId.values().forEach(h -> values.add(h.comp_349()));
        return values.iterator();
    }

    @Override public String toString() {
        return "Registry[" + key.method_29177() + "]";
    }
}
