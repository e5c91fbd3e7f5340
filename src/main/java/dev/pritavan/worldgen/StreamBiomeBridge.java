package dev.pritavan.worldgen;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1959;
import net.minecraft.class_5483;
import net.minecraft.class_6880;

/**
 * Process-wide handles shared with worldgen: the river biome, the spawn settings that go with it, an optional biome
 * probe, and the set of biomes that have been stamped. All fields are volatile reads; {@link #clear()} drops them all.
 */
public final class StreamBiomeBridge {

    /** The river biome, or null before one has been set. */
    public static volatile class_1959 ours;

    /** The mob-spawn settings set together with {@link #ours}, or null before any have been set. */
    public static volatile class_5483 riverSpawns;

    /** Optional biome sampler; null when none has been supplied. */
    public static volatile LandProbe landProbe;

    /** Samples the biome at a position. */
    public interface LandProbe {
        class_6880<class_1959> at(int quartX, int quartY, int quartZ);
    }

    /** Every biome recorded through {@link #noteStamp}. */
    public static final Set<class_1959> stamped = ConcurrentHashMap.newKeySet();

    /** Remember a stamped biome; null is ignored. */
    public static void noteStamp(class_1959 biome) {
        if (biome != null) stamped.add(biome);
    }

    /** True when {@code biome} is {@link #ours} (by identity) or one of the {@link #stamped} biomes. */
    public static boolean isStamp(Object biome) {
        // The null check comes first, so a null biome never counts as a stamp, even while ours is
        // still null.
        return biome != null && (biome == ours || stamped.contains(biome));
    }

    private StreamBiomeBridge() {}

    /** Sets the river biome and its spawns; does nothing when {@code river} is already the current biome. */
    public static void set(class_1959 river, class_5483 spawns) {
        // Compared by identity: setting the same biome again keeps the spawns from the first call,
        // even when new spawns are passed.
        if (ours != river) {
            ours = river;
            riverSpawns = spawns;
        }
    }

    /**
     * Each handle is set to null one at a time, and the stamped set is emptied last, so a later
     * set call starts from nothing.
     */
    public static void clear() {
        ours = null;
        riverSpawns = null;
        landProbe = null;
        stamped.clear();
    }
}
