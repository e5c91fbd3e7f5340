// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;
import java.util.function.*;

/** All states of an owner: one for each combination of its property values; the first is the default. */
public class class_2689<O, S extends class_2688<O, S>> {
    private final List<S> states;

    class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.values) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        Map<Map<class_2769<?>, Comparable<?>>, S> byValues = new HashMap<>();
        List<S> all = new ArrayList<>();
        for (Map<class_2769<?>, Comparable<?>> c : combos) {
            S state = factory.apply(owner, Collections.unmodifiableMap(c));
            byValues.put(c, state);
            all.add(state);
        }
        for (S s : all) s.siblings = byValues;
        this.states = List.copyOf(all);
    }
    public List<S> method_11662() {
        return states;
    }
    public S method_11664() {
        return states.get(0);
    }
    protected class_2689() {
        this.states = List.of();
    }
    /** Collects the properties an owner declares. */
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final Map<String, class_2769<?>> properties = new LinkedHashMap<>();

        class_2690(O owner) {
            this.owner = owner;
        }
        public class_2689.class_2690<O, S> method_11667(class_2769<?>... properties) {
            for (class_2769<?> p : properties) {
                if (this.properties.containsKey(p.name)) throw new IllegalArgumentException(owner + " has duplicate property " + p.name);
                this.properties.put(p.name, p);
            }
            return this;
        }
        class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            return new class_2689<>(owner, new ArrayList<>(properties.values()), factory);
        }
        protected class_2690() {
            this.owner = null;
        }
    }
}
