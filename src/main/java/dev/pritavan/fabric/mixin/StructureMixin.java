package dev.pritavan.fabric.mixin;

import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.worldgen.StreamsWorldgen;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_3195;
import net.minecraft.class_3449;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps structures off the rivers when river generation is enabled.
 *
 * <ol>
 *   <li>{@code findValidGenerationPoint} returns empty when the generation point lies on river
 *       water, unless the structure always generates;</li>
 *   <li>a valid start from {@code generate} whose footprint touches a stream is replaced by the
 *       invalid start, unless the structure always generates or a start of the same structure
 *       was already promised in that chunk.</li>
 * </ol>
 */
@Mixin(class_3195.class)
public abstract class StructureMixin {

    /** True while {@code generate} runs; generation points checked then carry no promise id. */
    @Unique
    private static final ThreadLocal<Boolean> pritavan$generating =
            ThreadLocal.withInitial(() -> false);

    /**
     * Sets the flag so that findValidGenerationPoint calls made during generate pass no promise
     * id.
     */
    @Inject(method = "generate", at = @At("HEAD"))
    private void pritavan$markGenerating(CallbackInfoReturnable<class_3449> cir) {
        pritavan$generating.set(true);
    }

    @Inject(method = "generate", at = @At("RETURN"), cancellable = true)
    private void pritavan$keepFootprintOffRivers(CallbackInfoReturnable<class_3449> cir) {
        if (!StreamsConfigFabric.generateRivers()) return;
        // The flag is cleared only after the generateRivers check has passed.
        pritavan$generating.set(false);
        class_3449 start = cir.getReturnValue();
        // Null and invalid starts are returned unchanged.
        if (start == null || !start.method_16657()) return;
        if (!StreamsWorldgen.structureFootprintOnStream(start)) return;
        if (StreamsWorldgen.structureAlwaysGenerates((class_3195) (Object) this)) return; // always-generating structures are kept
        String id = StreamsWorldgen.structureId((class_3195) (Object) this);
        if (id != null && StreamsWorldgen.structurePromisedAt(id,
                start.method_34000().method_8326() >> 4, start.method_34000().method_8328() >> 4)) {
            return; // a start of this structure was promised in this chunk - keep it
        }
        // The start is replaced, not cancelled, so callers still get a non-null result.
        cir.setReturnValue(class_3449.field_16713);
    }

    /**
     * Refuses a generation point on river water, unless the structure always generates. Outside
     * of {@code generate} the structure's id is passed along for the promise bookkeeping.
     */
    @Inject(method = "findValidGenerationPoint", at = @At("RETURN"), cancellable = true)
    private void pritavan$keepGenerationPointOffRivers(
            class_3195.class_7149 context, CallbackInfoReturnable<Optional<class_3195.class_7150>> cir) {
        if (!StreamsConfigFabric.generateRivers()) return;
        Optional<class_3195.class_7150> stub = cir.getReturnValue();
        if (stub == null || stub.isEmpty()) return;
        class_2338 p = stub.get().comp_571();
        // Inside generate the promise id is null, so checks made during generate take no part in
        // promise bookkeeping.
        String promiseId = pritavan$generating.get() ? null
                : StreamsWorldgen.structureId((class_3195) (Object) this);
        // generationPointOnWater runs first, for every non-empty point, so the promise id reaches
        // it even for structures that always generate. Swapping the two operands would skip that
        // call for those structures.
        if (StreamsWorldgen.generationPointOnWater(p.method_10263(), p.method_10264(), p.method_10260(), promiseId)
                && !StreamsWorldgen.structureAlwaysGenerates((class_3195) (Object) this)) {
            cir.setReturnValue(Optional.empty());
        }
    }
}
