// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Entity type: id and spawn group. */
public class class_1299<T extends class_1297> {
    /** The player's type. */
    public static final class_1299<class_3222> PLAYER = new class_1299<>("minecraft:player", class_1311.field_17715);
    private final String id;
    private final class_1311 group;

    class_1299(String id, class_1311 group) {
        this.id = id;
        this.group = group;
    }
    public static class_2960 method_5890(class_1299<?> type) {
        return class_2960.method_12829(type.id);
    }
    public class_1311 method_5891() {
        return group;
    }
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        throw new UnsupportedOperationException("stand-in");
    }
    @Override
    public String toString() {
        return id;
    }
    protected class_1299() {
        this("minecraft:pig", class_1311.field_6294);
    }
}
