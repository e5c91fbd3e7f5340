// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


/** The client player. */
public class class_746 extends class_1309 {
    /** What the player may do (fly) and does (flying); the stand-in has no game modes, so both start false. */
    private final class_1656 abilities = new class_1656();

    public class_746(class_638 level) {
        super(class_1299.PLAYER, level);
    }
    public class_1656 method_31549() {
        return abilities;
    }
    /** Sends the abilities to the server; the stand-in's server player keeps none, so there is nothing to update. */
    public void method_7355() {
    }
    protected class_746() {
    }
}
