// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_2248 extends class_4970 {
    public class_2248(class_4970.class_2251 settings) {
    }
    public class_2680 method_9564() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_2689<class_2248, class_2680> method_9595() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
    }
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
    }
    protected final void method_9590(class_2680 state) {
    }
    protected class_2248() {
    }
}
