/*
 * Creates the stream's source fluid, flowing fluid and liquid block as shared static instances and
 * puts them in the game registries when register() is called. Both fluids and the block use the id
 * "stream" (the flowing fluid uses "flowing_stream"), each in its own registry.
 */
package dev.pritavan.fabric.fluid;

import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3609;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Stream fluid registration. The source/flowing fluids' getFlowing/getSource point at these instances
 * (the vanilla water/lava pairing pattern).
 */
public final class StreamFluids {
    /**
     * Static fields initialise in textual order, so SOURCE must stay above STREAM_BLOCK, whose
     * constructor receives it; moving it below would pass null.
     */
    public static final class_3609 SOURCE = new StreamFlowingFluid.Source();
    public static final class_3609 FLOWING = new StreamFlowingFluid.Flowing();

    /** The stream's liquid block, copying water's block properties. */
    public static final StreamLiquidBlock STREAM_BLOCK =
            new StreamLiquidBlock(SOURCE, class_4970.class_2251.method_9630(class_2246.field_10382)
                    .method_31710(class_3620.field_16019)
                    .method_63500(class_5321.method_29179(class_7924.field_41254,
                            class_2960.method_60655("pritavan", "stream"))));

    /**
     * Must run before the instances are used by the game. The block's id here matches the key set
     * in STREAM_BLOCK's properties.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("pritavan", "stream"), SOURCE);
        class_2378.method_10230(class_7923.field_41173, class_2960.method_60655("pritavan", "flowing_stream"), FLOWING);
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("pritavan", "stream"), STREAM_BLOCK);
    }

    private StreamFluids() {}
}
