// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Map colour. */
public class class_3620 {
    public static final class_3620 field_16019 = new class_3620(0x4040FF);
    final int rgb;

    private class_3620(int rgb) {
        this.rgb = rgb;
    }
    protected class_3620() {
        this(0);
    }
}
