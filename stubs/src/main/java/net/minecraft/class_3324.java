// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** The server's players and view distance. */
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();
    private int viewDistance;

    public class_3324(int viewDistance) {
        this.viewDistance = viewDistance;
    }
    public int method_14568() {
        return viewDistance;
    }
    public List<class_3222> method_14571() {
        return Collections.unmodifiableList(players);
    }
    /** Adds a joining player, an operator when op is set. */
    public void join(class_3222 player, boolean op) {
        players.add(player);
        player.method_51469().players.add(player);
        if (op) operators.add(player.method_5667());
    }
    /** Removes a leaving player. */
    public void leave(class_3222 player) {
        players.remove(player);
        player.method_51469().players.remove(player);
    }
    public boolean isOperator(class_3222 player) {
        return operators.contains(player.method_5667());
    }
    protected class_3324() {
    }
}
