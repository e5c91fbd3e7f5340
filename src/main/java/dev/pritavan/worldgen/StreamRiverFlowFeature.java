package dev.pritavan.worldgen;

import com.mojang.serialization.Codec;

import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.platform.Services;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_5281;
import net.minecraft.class_5821;
import net.minecraft.class_6908;

/**
 * Re-skins the water of vanilla river channels with the directional stream water state chosen by the river flow
 * field, column by column through the chunk.
 */
public class StreamRiverFlowFeature extends class_3031<class_3111> {
    public StreamRiverFlowFeature(Codec<class_3111> codec) {
        super(codec);
    }

    @Override
    public boolean method_13151(class_5821<class_3111> context) {
        // When vanilla river flow is turned off, nothing is placed and the feature reports false.
        if (!Services.PLATFORM.flowVanillaRivers()) return false;
        // The stream water state is plain water here: nothing to re-skin with.
        if (Services.PLATFORM.streamWaterState(0).method_27852(class_2246.field_10382)) return false;
        class_5281 level = context.method_33652();
        RiverFlowField.BiomeClass biomes = RiverFlowFields.classifierFor(level.method_8410());
        RiverFlowField.OrientationField orientation = RiverFlowFields.orientationFor(level.method_8410());
        class_1923 chunk = new class_1923(context.method_33655());
        int originX = chunk.method_8326();
        int originZ = chunk.method_8328();
        RiverFlowFields.regionSize();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        boolean placed = false;
        for (int dx = 0; dx < 16; dx++) {
            for (int dz = 0; dz < 16; dz++) {
                int x = originX + dx;
                int z = originZ + dz;
                // The column between the two heightmaps is where water can stand.
                int surface = level.method_8624(class_2902.class_2903.field_13194, x, z) - 1;
                int bed = level.method_8624(class_2902.class_2903.field_13195, x, z) - 1;
                if (surface <= bed) continue; // nothing above the floor
                cursor.method_10103(x, surface, z);
                // Columns whose biome at the surface carries this tag are left as they are.
                if (level.method_23753(cursor).method_40220(class_6908.field_36509)) continue;
                int dir = RiverFlowFields.dirAt(biomes, orientation, x, z);
                // A negative direction means the field has no flow here.
                if (dir < 0) continue;
                class_2680 river = Services.PLATFORM.streamWaterState(dir);
                // The walk goes from the surface down to just above the bed. Only plain water is
                // replaced, so other blocks in the column stay. Flag 2 sends each change to
                // clients.
                for (int y = surface; y > bed; y--) {
                    cursor.method_10103(x, y, z);
                    if (level.method_8320(cursor).method_27852(class_2246.field_10382)) {
                        level.method_8652(cursor, river, 2);
                        placed = true;
                    }
                }
            }
        }
        // True only when at least one water block was replaced.
        return placed;
    }
}
