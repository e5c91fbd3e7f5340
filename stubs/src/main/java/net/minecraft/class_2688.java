// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Owner plus one value for each of its properties; with() finds the sibling state. */
public abstract class class_2688<O, S> {
    final O owner;
    final Map<class_2769<?>, Comparable<?>> values;
    /** All states of the owner by their values; set by the state definition. */
    Map<Map<class_2769<?>, Comparable<?>>, S> siblings;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> values) {
        this.owner = owner;
        this.values = values;
    }
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return (T) v;
    }
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        if (!property.values.contains(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return siblings.get(next);
    }
    public boolean method_28498(class_2769<?> property) {
        return values.containsKey(property);
    }
    @Override
    public String toString() {
        return owner + (values.isEmpty() ? "" : values.toString());
    }
    protected class_2688() {
        this(null, Map.of());
    }
}
