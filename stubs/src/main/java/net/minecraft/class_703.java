// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


/** A particle: where it is, its motion and age; it ticks until it is dead. */
public abstract class class_703 {
    private boolean dead;

    /** A particle at x, y, z in the world, with a lifetime of 4 to 40 ticks as the game's start. */
    protected class_703(class_638 world, double x, double y, double z) {
        field_3851 = world;
        field_3874 = field_3858 = x;
        field_3854 = field_3838 = y;
        field_3871 = field_3856 = z;
        field_3840 = class_5819.method_43047();
        field_28786 = 0.98f;
        field_3847 = (int) (4.0f / (field_3840.method_43057() * 0.9f + 0.1f));
    }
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
    /** One tick: ages the particle, dead at its lifetime, falls by its gravity, moves and slows by its friction. */
    public void method_3070() {
        field_3858 = field_3874;
        field_3838 = field_3854;
        field_3856 = field_3871;
        if (field_3866++ >= field_3847) {
            method_3085();
            return;
        }
        field_3869 -= 0.04 * field_3844;
        method_3069(field_3852, field_3869, field_3850);
        field_3852 *= field_28786;
        field_3869 *= field_28786;
        field_3850 *= field_28786;
    }
    /** Moves the particle; the stand-in does not collide it with blocks. */
    public void method_3069(double dx, double dy, double dz) {
        field_3874 += dx;
        field_3854 += dy;
        field_3871 += dz;
    }
    public void method_3085() {
        dead = true;
    }
    public boolean method_3086() {
        return !dead;
    }
    protected class_703() {
    }
}
