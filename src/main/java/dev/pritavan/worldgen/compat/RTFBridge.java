package dev.pritavan.worldgen.compat;

import dev.pritavan.Constants;
import dev.pritavan.platform.Services;

import net.minecraft.class_2818;

/**
 * Bridge to the optional terrain mod named by the {@code reterraforgedCompat} setting: whether it
 * can be used, and the flow underlay of a chunk derived from its rivers. It is used only when that
 * mod is loaded and the setting is on. No river data of that mod is read here, so every
 * chunk's underlay is still unavailable (null) and the flow comes from the mod's own grids.
 */
public final class RTFBridge {

    private static final String MOD_ID = "reterraforged";

    private static volatile boolean announced;

    private RTFBridge() {}

    /** Whether the terrain mod is loaded and the compat setting is on. */
    public static boolean available() {
        return Services.PLATFORM.reterraforgedCompat() && Services.PLATFORM.isModLoaded(MOD_ID);
    }

    /** The chunk's flow underlay in the flow-grid format, or null while none can be read. */
    public static byte[] flowUnderlay(class_2818 chunk) {
        if (!announced) {
            announced = true;
            Constants.LOG.info("Terrain compat on, but its river flow cannot be read; streams keep their own currents");
        }
        return null;
    }
}
