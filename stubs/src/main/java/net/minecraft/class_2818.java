// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** A chunk of a level; features have run in it once it is full. */
public class class_2818 extends class_2791 {
    private final class_1937 level;
    boolean full;

    class_2818(class_1937 level, class_1923 pos, class_6880<class_1959> biome) {
        super(pos, biome);
        this.level = level;
    }
    public class_1937 method_12200() {
        return level;
    }
    public class_6880<class_1959> method_16359(int qx, int qy, int qz) {
        return biome(qx, qy, qz);
    }
    protected class_2818() {
        this.level = null;
    }
}
