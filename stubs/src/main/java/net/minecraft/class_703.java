// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


public abstract class class_703 {
    public class_638 field_3851;
    public double field_3874;
    public double field_3854;
    public double field_3871;
    public double field_3858;
    public double field_3838;
    public double field_3856;
    public double field_3852;
    public double field_3869;
    public double field_3850;
    public float field_3844;
    public float field_28786;
    public boolean field_3862;
    public int field_3866;
    public int field_3847;
    public class_5819 field_3840;
    public void method_3070() {
    }
    public void method_3069(double dx, double dy, double dz) {
    }
    public void method_3085() {
    }
    protected class_703() {
    }
}
