/*
 * Cancels carveBlock at its head when rivers are enabled, an active RiverEngine exists and that
 * engine puts the block's x and z inside a corridor; otherwise carving runs as usual.
 */
package dev.pritavan.fabric.mixin;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.worldgen.StreamsWorldgen;

import java.util.function.Function;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2939;
import net.minecraft.class_5871;
import net.minecraft.class_5873;
import net.minecraft.class_6350;
import net.minecraft.class_6643;
import net.minecraft.class_6880;

import org.apache.commons.lang3.mutable.MutableBoolean;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps carvers from carving any block whose column lies inside a river corridor of the active
 * river engine, so caves do not cut through the riverbed.
 */
@Mixin(class_2939.class)
public abstract class WorldCarverMixin {

    @Inject(method = "carveBlock", at = @At("HEAD"), cancellable = true)
    private void pritavan$skipRiverCorridor(
            class_5873 context, class_5871 config, class_2791 chunk,
            Function<class_2338, class_6880<class_1959>> biomeAccessor, class_6643 mask,
            class_2338.class_2339 pos, class_2338.class_2339 checkPos, class_6350 aquifer,
            MutableBoolean reachedSurface, CallbackInfoReturnable<Boolean> cir) {
        // With river generation off, the engine is not consulted at all.
        if (!StreamsConfigFabric.generateRivers()) return;
        // With no active engine this is null, and then nothing is skipped.
        RiverEngine engine = StreamsWorldgen.active();
        // Only x and z are checked, so every height in a corridor column is spared, above and
        // below the bed alike.
        if (engine != null && engine.inCorridor(pos.method_10263(), pos.method_10260())) {
            // Setting the return value cancels the method, so carveBlock returns false without
            // running its body.
            cir.setReturnValue(false); // the river owns that column
        }
    }
}
