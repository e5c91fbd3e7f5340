// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_5250 implements class_2561 {
    public class_5250 method_10852(class_2561 sibling) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_5250 method_27692(class_124 formatting) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_5250 method_27695(class_124... formattings) {
        throw new UnsupportedOperationException("stand-in");
    }
    public String getString() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_5250() {
    }
}
