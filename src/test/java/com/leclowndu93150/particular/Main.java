package com.leclowndu93150.particular;

/** Test fixture: the class and static three-argument method that the cascade mixin probes for. */
public final class Main {
    private Main() {}

    public static void updateCascade(Object level, Object pos, Object fluidState) {}
}
