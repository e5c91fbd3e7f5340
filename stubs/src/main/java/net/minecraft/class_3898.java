// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Which players see a chunk: those within the view distance of it. */
public class class_3898 {
    private final class_3218 level;

    class_3898(class_3218 level) {
        this.level = level;
    }
    public List<class_3222> method_17210(class_1923 pos, boolean onlyOnWatchDistanceEdge) {
        int view = level.method_8503().method_3760().method_14568();
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : level.method_18456()) {
            int d = Math.max(Math.abs((p.method_31477() >> 4) - pos.field_9181), Math.abs((p.method_31479() >> 4) - pos.field_9180));
            if (onlyOnWatchDistanceEdge ? d == view : d <= view) out.add(p);
        }
        return out;
    }
    protected class_3898() {
        this.level = null;
    }
}
