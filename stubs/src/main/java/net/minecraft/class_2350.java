// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public enum class_2350 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;
    public int method_10148() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_10165() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2350.class_2351 method_10166() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2350 method_10170() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2350 method_10160() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2350 method_10153() {
        throw new UnsupportedOperationException("stand-in");
    }
    public enum class_2351 {
        field_11048, field_11052, field_11051;
    }
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;
        public Iterator<class_2350> iterator() {
            throw new UnsupportedOperationException("stand-in");
        }
        public class_2350 method_10183(class_5819 random) {
            throw new UnsupportedOperationException("stand-in");
        }
    }
}
