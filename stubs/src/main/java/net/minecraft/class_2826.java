// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.function.*;


public class class_2826 {
    public boolean method_38292() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_19523(Predicate<class_2680> test) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_7522<class_6880<class_1959>> method_38294() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2826() {
    }
}
