// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_437 {
    protected class_437(class_2561 title) {
    }
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_2561 field_22785;
    protected class_310 field_22787;
    protected void method_25426() {
    }
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
    }
    public void method_25419() {
    }
    protected void method_37067() {
    }
    protected <T extends class_364> T method_37063(T child) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_437() {
    }
}
