// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_3610 extends class_2688<class_3611, class_3610> {
    public class_3611 method_15772() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_15771() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_15769() {
        throw new UnsupportedOperationException("stand-in");
    }
    public int method_15761() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_15767(class_6862<class_3611> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_243 method_15758(class_1922 world, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    public float method_15763(class_1922 world, class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3610() {
    }
}
