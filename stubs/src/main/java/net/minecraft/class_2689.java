// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public class class_2689<O, S> {
    public List<S> method_11662() {
        throw new UnsupportedOperationException("stand-in");
    }
    public S method_11664() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_2689() {
    }
    public static class class_2690<O, S> {
        public class_2689.class_2690<O, S> method_11667(class_2769<?>... properties) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected class_2690() {
        }
    }
}
