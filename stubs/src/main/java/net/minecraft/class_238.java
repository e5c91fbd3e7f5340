// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public class class_238 {
    public double field_1323;
    public double field_1322;
    public double field_1321;
    public double field_1320;
    public double field_1325;
    public double field_1324;
    protected class_238() {
    }
}
