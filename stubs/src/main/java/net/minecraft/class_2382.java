// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Integer x, y, z; the base of block and section positions. Equal when the coordinates are. */
public class class_2382 {
    protected int x;
    protected int y;
    protected int z;

    protected class_2382(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    public int method_10263() {
        return x;
    }
    public int method_10264() {
        return y;
    }
    public int method_10260() {
        return z;
    }
    public String method_23854() {
        return x + ", " + y + ", " + z;
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.x == x && v.y == y && v.z == z;
    }
    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }
    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
    protected class_2382() {
    }
}
