// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Entity: level, position, velocity, type and size as plain fields. */
public abstract class class_1297 {
    private class_1937 level;
    private class_1299<?> type;
    private double x, y, z;
    private class_243 velocity = class_243.field_1353;
    float width = 0.6f, height = 1.8f;

    protected class_1297(class_1299<?> type, class_1937 level) {
        this.type = type;
        this.level = level;
    }
    public class_1937 method_73183() {
        return level;
    }
    /** Moves the entity to another level. */
    public void setLevel(class_1937 level) {
        this.level = level;
    }
    public boolean method_5799() {
        return level.method_8316(method_24515()).method_15767(class_3486.field_15517);
    }
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }
    public class_1299<?> method_5864() {
        return type;
    }
    public class_243 method_18798() {
        return velocity;
    }
    public void method_18800(double vx, double vy, double vz) {
        this.velocity = new class_243(vx, vy, vz);
    }
    public float method_17682() {
        return height;
    }
    public double method_23317() {
        return x;
    }
    public double method_23318() {
        return y;
    }
    public double method_23321() {
        return z;
    }
    public int method_31477() {
        return class_3532.method_15357(x);
    }
    public int method_31478() {
        return class_3532.method_15357(y);
    }
    public int method_31479() {
        return class_3532.method_15357(z);
    }
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /** Moves by the given amount; the stand-in has no collisions. */
    public void method_5784(class_1313 type, class_243 movement) {
        method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350);
    }
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }
    public int field_6012;
    public double field_6017;
    protected class_1297() {
    }
}
