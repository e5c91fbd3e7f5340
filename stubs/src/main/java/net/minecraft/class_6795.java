// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Placement modifier that moves a position to the top of its column by a heightmap. */
public class class_6795 extends class_6797 {
    private final class_2902.class_2903 heightmap;

    public class_6795(class_2902.class_2903 heightmap) {
        this.heightmap = heightmap;
    }
    @Override
    List<class_2338> positions(class_5281 world, class_5819 random, class_2338 pos) {
        return List.of(new class_2338(pos.method_10263(), world.method_8624(heightmap, pos.method_10263(), pos.method_10260()), pos.method_10260()));
    }
    protected class_6795() {
        this(class_2902.class_2903.field_13197);
    }
}
