// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A sprite: the texture it shows. */
public class class_1058 {
    private class_2960 texture;

    public class_1058(class_2960 texture) {
        this.texture = texture;
    }
    /** The texture's id, as in the particle definition. */
    public class_2960 texture() {
        return texture;
    }
    protected class_1058() {
    }
}
