package dev.pritavan.worldgen;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.flow.FlowTrace;
import dev.pritavan.platform.Services;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2791;
import net.minecraft.class_3218;
import net.minecraft.class_9312;
import net.minecraft.class_9761;
import net.minecraft.class_9762;
import net.minecraft.class_9770;

/**
 * Holds a chunk step of the engine's level back until the stream plates around its chunk are built, and the chunk's
 * river-flow region when StreamRiverFlowFeature reads it, so that generation threads wait on a future instead of
 * building them themselves. While steps wait, the loading screen shows {@link LoadingNotice}.
 */
public final class ChunkStepDefer {
    /** Blocks around the chunk's centre whose plates the step needs: the chunk plus a carve margin. */
    private static final double RADIUS = 32.0;
    private static final long POLL_MS = 50L;
    private static final String NOTICE = "Preparing streams for new terrain...";
    private static final AtomicInteger waiting = new AtomicInteger();

    private ChunkStepDefer() {}

    /**
     * A future that runs the step once the plates near the chunk (and its river-flow region, when
     * needed) are ready, or null to run it now: when the context's level has no engine or all is
     * ready. Missing plates are asked for as urgent demand, a missing region as the prefetcher asks
     * for one. A resumed step calls {@code apply} again, which comes back here and now runs.
     */
    public static CompletableFuture<class_2791> defer(class_9770 step, class_9312 context,
            class_9762<class_9761> cache, class_2791 chunk) {
        class_3218 level = context.comp_2445();
        RiverEngine engine = StreamsWorldgen.engineIfPresent(level);
        if (engine == null) return null;
        class_1923 pos = chunk.method_12004();
        double x = pos.method_8326() + 8.0;
        double z = pos.method_8328() + 8.0;
        boolean fieldMissing = fieldMissing(pos);
        if (engine.platesReadyNear(x, z, RADIUS) && !fieldMissing) return null;
        for (PlateKey key : engine.platesReadNear(x, z, RADIUS)) {
            if (!engine.isPlateReady(key)) StreamPrefetcher.submitChunkDemand(engine, key);
        }
        if (fieldMissing) StreamPrefetcher.submitFieldDemand(level, pos.method_8326(), pos.method_8328());
        FlowTrace.deferred.incrementAndGet();
        if (waiting.getAndIncrement() == 0) LoadingNotice.set(NOTICE);
        CompletableFuture<class_2791> result = new CompletableFuture<>();
        Executor later = CompletableFuture.delayedExecutor(POLL_MS, TimeUnit.MILLISECONDS);
        later.execute(new Runnable() {
            @Override
            public void run() {
                // A world that closed meanwhile no longer holds the step back.
                if (StreamsWorldgen.active() == engine && (!engine.platesReadyNear(x, z, RADIUS) || fieldMissing(pos))) {
                    later.execute(this);
                    return;
                }
                FlowTrace.resumed.incrementAndGet();
                if (waiting.decrementAndGet() == 0) LoadingNotice.set(null);
                step.apply(context, cache, chunk).whenComplete((done, error) -> {
                    if (error != null) result.completeExceptionally(error);
                    else result.complete(done);
                });
            }
        });
        return result;
    }

    /**
     * True when StreamRiverFlowFeature will read the chunk's river-flow region (vanilla rivers flow in
     * the baked stream fluid) and the region is not built yet.
     */
    private static boolean fieldMissing(class_1923 pos) {
        return Services.PLATFORM.flowVanillaRivers()
                && !Services.PLATFORM.streamWaterState(0).method_27852(class_2246.field_10382)
                && !RiverFlowFields.isRegionReady(pos.method_8326(), pos.method_8328());
    }
}
