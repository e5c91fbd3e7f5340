// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** The blocks the mod and the stand-in world use. */
public class class_2246 {
    public static final class_2248 field_10124 = block("air", class_4970.Kind.AIR);
    public static final class_2248 field_10340 = block("stone", class_4970.Kind.SOLID);
    public static final class_2248 field_10382 = register("water", new class_2404(class_3612.field_15910, new class_4970.class_2251(class_4970.Kind.LIQUID)));
    /**
     * A plain block with no layers property, unlike the game's snow, which holds one to eight
     * layers.
     */
    public static final class_2248 field_10477 = block("snow", class_4970.Kind.LAYER);
    public static final class_2248 field_10491 = block("snow_block", class_4970.Kind.SOLID);
    public static final class_2248 field_27879 = block("powder_snow", class_4970.Kind.LAYER);
    public static final class_2248 field_10295 = block("ice", class_4970.Kind.SOLID);
    public static final class_2248 field_10225 = block("packed_ice", class_4970.Kind.SOLID);
    public static final class_2248 field_10384 = block("blue_ice", class_4970.Kind.SOLID);
    public static final class_2248 field_10110 = block("frosted_ice", class_4970.Kind.SOLID);
    /**
     * No snowy property here, unlike the game's grass block.
     */
    public static final class_2248 field_10219 = block("grass_block", class_4970.Kind.SOLID);
    public static final class_2248 field_10566 = block("dirt", class_4970.Kind.SOLID);
    public static final class_2248 field_10253 = block("coarse_dirt", class_4970.Kind.SOLID);
    public static final class_2248 field_10102 = block("sand", class_4970.Kind.SOLID);
    public static final class_2248 field_10255 = block("gravel", class_4970.Kind.SOLID);
    public static final class_2248 field_10460 = block("clay", class_4970.Kind.SOLID);
    public static final class_2248 field_10445 = block("cobblestone", class_4970.Kind.SOLID);
    public static final class_2248 field_9989 = block("mossy_cobblestone", class_4970.Kind.SOLID);
    public static final class_2248 field_10479 = block("short_grass", class_4970.Kind.PLANT);
    public static final class_2248 field_10214 = register("tall_grass", new class_2320(new class_4970.class_2251(class_4970.Kind.PLANT)));
    public static final class_2248 field_10112 = block("fern", class_4970.Kind.PLANT);
    public static final class_2248 field_10376 = block("seagrass", class_4970.Kind.SEA_PLANT);
    public static final class_2248 field_10238 = register("tall_seagrass", new class_2320(new class_4970.class_2251(class_4970.Kind.SEA_PLANT)));
    public static final class_2248 field_10431 = register("oak_log", new class_2248(new class_4970.class_2251(class_4970.Kind.SOLID)) {
        @Override
        protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
            builder.method_11667(class_2741.field_12496);
        }
    });
    public static final class_2248 field_10503 = register("oak_leaves", new class_2397(new class_4970.class_2251(class_4970.Kind.LEAVES)));
    public static final class_2248 field_10369 = block("structure_void", class_4970.Kind.VOID);
    public static final class_2248 field_37576 = block("mud", class_4970.Kind.SOLID);

    private static class_2248 block(String id, class_4970.Kind kind) {
        return register(id, new class_2248(new class_4970.class_2251(kind)));
    }
    /** Registers the block in the block registry under minecraft:id. */
    private static class_2248 register(String id, class_2248 block) {
        block.name = "minecraft:" + id;
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", id), block);
    }
    /** Loads the class, so that its blocks are registered. */
    static void bootstrap() {
    }
    protected class_2246() {
    }
}
