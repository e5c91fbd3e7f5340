// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** Gives the block state to place at a position; the stand-in knows the simple provider (one state) only. */
public abstract class class_4651 {
    /** {"type": "minecraft:simple_state_provider", "state": state}; the type is not checked. */
    public static final Codec<class_4651> field_24937 = RecordCodecBuilder.create(i -> i.group(
            class_2680.field_24734.fieldOf("state").forGetter(p -> ((Simple) p).state)
    ).apply(i, state -> (class_4651) new Simple(state)));

    public abstract class_2680 method_23455(class_5819 random, class_2338 pos);

    protected class_4651() {
    }

    private static final class Simple extends class_4651 {
        private final class_2680 state;

        Simple(class_2680 state) {
            this.state = state;
        }

        @Override
        public class_2680 method_23455(class_5819 random, class_2338 pos) {
            return state;
        }
    }
}
