// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = null;
    public static final class_5321<class_1937> field_25180 = null;
    public class_5321<class_1937> method_27983() {
        throw new UnsupportedOperationException("stand-in");
    }
    public long method_75260() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_1937() {
    }
}
