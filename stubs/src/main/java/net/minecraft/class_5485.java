// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** A biome's placed features, one list for each generation step. */
public class class_5485 {
    private final List<List<class_6880<class_6796>>> steps = new ArrayList<>();

    public class_5485() {
        for (int i = 0; i < class_2893.class_2895.values().length; i++) steps.add(new ArrayList<>());
    }
    public List<class_6885<class_6796>> method_30983() {
        List<class_6885<class_6796>> out = new ArrayList<>();
        for (List<class_6880<class_6796>> step : steps) {
            out.add(class_6885.of(step));
        }
        return out;
    }
    /** Adds a placed feature to a step, unless it is there already. */
    public void add(class_2893.class_2895 step, class_6880<class_6796> feature) {
        List<class_6880<class_6796>> list = steps.get(step.ordinal());
        if (!list.contains(feature)) list.add(feature);
    }
}
