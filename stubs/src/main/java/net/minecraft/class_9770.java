// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;

/** A chunk generation step: its work on one chunk, run by {@link #apply}. */
public class class_9770 {
    private final UnaryOperator<class_2791> task;

    public class_9770(UnaryOperator<class_2791> task) {
        this.task = task;
    }

    protected class_9770() {
        this(chunk -> chunk);
    }

    /** Runs the step on the chunk (the target the mod's ChunkStepMixin names "apply"). */
    public CompletableFuture<class_2791> apply(class_9312 context, class_9762<class_9761> cache, class_2791 chunk) {
        return CompletableFuture.completedFuture(task.apply(chunk));
    }
}
