// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A sound event: the id of the sounds it plays. */
public class class_3414 {
    private final class_2960 id;

    private class_3414(class_2960 id) {
        this.id = id;
    }
    public static class_3414 method_47908(class_2960 id) {
        return new class_3414(id);
    }
    public class_2960 method_14833() {
        return id;
    }
}
