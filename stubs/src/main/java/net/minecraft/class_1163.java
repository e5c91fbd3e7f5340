// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/**
 * Biome colours: the grass, foliage and water resolvers and the colour a view gives with them at a position.
 */
public class class_1163 {
    public static class_6539 field_5666 = class_1959::method_8711;
    public static class_6539 field_5665 = (biome, x, z) -> biome.method_8698();
    public static class_6539 field_5664 = (biome, x, z) -> biome.method_8687();
    /** The water colour at pos. */
    public static int method_4961(class_1920 world, class_2338 pos) {
        return world.method_23752(pos, field_5664);
    }
    /** The foliage colour at pos. */
    public static int method_4966(class_1920 world, class_2338 pos) {
        return world.method_23752(pos, field_5665);
    }
    protected class_1163() {
    }
}
