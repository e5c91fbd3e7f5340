// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Entity type: id and spawn group. */
public class class_1299<T extends class_1297> {
    /** The player's type. */
    public static final class_1299<class_3222> PLAYER = register(new class_1299<>("minecraft:player", class_1311.field_17715));
    /** Dropped items and experience orbs, which the game's data names. */
    static final class_1299<?> ITEM = register(new class_1299<>("minecraft:item", class_1311.field_17715));
    static final class_1299<?> EXPERIENCE_ORB = register(new class_1299<>("minecraft:experience_orb", class_1311.field_17715));
    /* The boats and rafts, plain and with a chest, which the mod's data names. */
    static {
        for (String wood : new String[] {"oak", "spruce", "birch", "jungle", "acacia", "cherry", "dark_oak", "pale_oak", "mangrove"}) {
            register(new class_1299<>("minecraft:" + wood + "_boat", class_1311.field_17715));
            register(new class_1299<>("minecraft:" + wood + "_chest_boat", class_1311.field_17715));
        }
        register(new class_1299<>("minecraft:bamboo_raft", class_1311.field_17715));
        register(new class_1299<>("minecraft:bamboo_chest_raft", class_1311.field_17715));
    }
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
    /** Whether the type is in the tag, as the entity type registry binds it. */
    public boolean method_20210(class_6862<class_1299<?>> tag) {
        return class_7923.field_41177.entryOf(this).map(h -> h.method_40220(tag)).orElse(false);
    }
    private static <T extends class_1297> class_1299<T> register(class_1299<T> type) {
        return class_2378.method_10230(class_7923.field_41177, class_2960.method_12829(type.id), type);
    }
    /** Loads the class, so that its types are registered. */
    static void bootstrap() {
    }
    @Override
    public String toString() {
        return id;
    }
    protected class_1299() {
        this("minecraft:pig", class_1311.field_6294);
    }
}
