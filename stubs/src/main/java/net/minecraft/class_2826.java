// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.function.*;

/** A 16^3 section of a chunk: block states and a 4^3 biome container. */
public class class_2826 {
    private final class_2841<class_2680> states = new class_2841<>(16, class_2246.field_10124.method_9564());
    private final class_2841<class_6880<class_1959>> biomes;
    private int nonAir;

    class_2826(class_6880<class_1959> biome) {
        this.biomes = new class_2841<>(4, biome);
    }
    class_2680 get(int x, int y, int z) {
        return states.get(x, y, z);
    }
    class_2680 set(int x, int y, int z, class_2680 state) {
        class_2680 old = states.method_12328(x, y, z, state);
        if (!old.method_26215()) nonAir--;
        if (!state.method_26215()) nonAir++;
        return old;
    }
    public boolean method_38292() {
        return nonAir == 0;
    }
    public boolean method_19523(Predicate<class_2680> test) {
        for (int y = 0; y < 16; y++)
            for (int z = 0; z < 16; z++)
                for (int x = 0; x < 16; x++)
                    if (test.test(states.get(x, y, z))) return true;
        return false;
    }
    public class_7522<class_6880<class_1959>> method_38294() {
        return biomes;
    }
    protected class_2826() {
        this(null);
    }
}
