// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public class class_3218 extends class_1937 implements class_5281 {
    public List<class_3222> method_18456() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_26 method_17983() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3215 method_14178() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2818 method_8497(int cx, int cz) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3218() {
    }
}
