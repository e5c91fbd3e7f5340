// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3492 {
    public class_3492() {
    }
    public class_3492 method_15123(class_2470 rotation) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3492 method_15125(class_2415 mirror) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2470 method_15113() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2415 method_15114() {
        throw new UnsupportedOperationException("stand-in");
    }
}
