// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** The particle manager: records the particles added, the oldest dropped past the game's 16384. */
public class class_702 {
    private static final int LIMIT = 16384;
    private final Deque<class_703> particles = new ArrayDeque<>();

    public void method_3058(class_703 particle) {
        if (particles.size() >= LIMIT) particles.removeFirst();
        particles.addLast(particle);
    }
    /** The particles added, oldest first. */
    public List<class_703> particles() {
        return List.copyOf(particles);
    }
    protected class_702() {
    }
}
