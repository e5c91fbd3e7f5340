// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Chunk column position. */
public class class_1923 {
    public class_1923(int x, int z) {
        this.field_9181 = x;
        this.field_9180 = z;
    }
    public class_1923(class_2338 pos) {
        this(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }
    public int field_9181;
    public int field_9180;
    public int method_8326() {
        return field_9181 << 4;
    }
    public int method_8328() {
        return field_9180 << 4;
    }
    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 p && p.field_9181 == field_9181 && p.field_9180 == field_9180;
    }
    @Override
    public int hashCode() {
        return 31 * field_9181 + field_9180;
    }
    @Override
    public String toString() {
        return "[" + field_9181 + ", " + field_9180 + "]";
    }
    protected class_1923() {
    }
}
