package dev.pritavan.client;

import dev.pritavan.Constants;
import dev.pritavan.flow.FlowTrace;

import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * Flight harness: with {@code -Dpritavan.harness=fly} it waits for the world to settle,
 * climbs the player to a cruise altitude above the takeoff point and then flies along +x,
 * periodically logging carve and stall progress.
 */
public final class HarnessPilot {
    /**
     * Read once at class load, so the property must be set when the JVM starts.
     */
    private static final boolean ON = "fly".equals(System.getProperty("pritavan.harness"));
    /** Flight distance per tick along +x; {@code pritavan.harnessspeed} is in blocks/second. */
    private static final double SPEED =
            Integer.getInteger("pritavan.harnessspeed", 13) / 20.0;
    /** Client ticks to wait after entering the world before takeoff. */
    private static final int SETTLE_TICKS = 200; // 10s
    /** Interval in ticks between progress log lines. */
    private static final int REPORT_TICKS = 100;

    private static int ticksInWorld = 0;
    /**
     * NaN means takeoff hasn't happened yet; it is reset on leaving the world so the next world
     * recomputes it.
     */
    private static double cruiseY = Double.NaN;
    /** Ticks spent holding position because the chunk ahead wasn't loaded yet. */
    private static int wallTicks = 0;
    private static boolean inWorldLogged = false;

    private HarnessPilot() {}

    public static boolean active() {
        return ON;
    }

    public static void tick(class_310 mc) {
        if (!ON) return;
        class_746 player = mc.field_1724;
        if (player == null || mc.field_1687 == null) {
            // wallTicks is not reset here, so it keeps counting across worlds.
            ticksInWorld = 0;
            cruiseY = Double.NaN;
            inWorldLogged = false;
            return;
        }
        ticksInWorld++;
        if (!inWorldLogged && mc.field_1755 == null) {
            inWorldLogged = true;
            Constants.LOG.info("[SR-HARNESS] in-world (drop-in screen closed)");
        }
        if (ticksInWorld < SETTLE_TICKS) return;

        if (Double.isNaN(cruiseY)) {
            // Takeoff: start flying if the player is allowed to.
            if (player.method_31549().field_7478 && !player.method_31549().field_7479) {
                player.method_31549().field_7479 = true;
                player.method_7355();
            }
            // Cruise altitude: takeoff height plus the configured climb.
            cruiseY = player.method_23318() + Integer.getInteger("pritavan.harnessclimb", 135);
            Constants.LOG.info("[SR-HARNESS] takeoff at x={} z={} cruiseY={}",
                    (int) player.method_23317(), (int) player.method_23321(), (int) cruiseY);
        }
        // Climbs 0.375 per tick, so the default 135-block climb takes 360 ticks (18 s).
        if (player.method_23318() < cruiseY) {
            // Climb gradually rather than jumping to cruise altitude in one tick.
            player.method_5814(player.method_23317(), Math.min(cruiseY, player.method_23318() + 0.375),
                    player.method_23321());
        } else if (!mc.field_1687.method_8393(((int) Math.floor(player.method_23317() + SPEED) >> 4) + 1,
                (int) Math.floor(player.method_23321()) >> 4)) {
            // Chunk ahead not loaded yet: hold position.
            wallTicks++;
        } else {
            // Advances only when the chunk past the next step's chunk is loaded. For example,
            // x=31.8 at 0.65/tick lands in chunk 2, so chunk 3 is checked.
            player.method_5814(player.method_23317() + SPEED, cruiseY, player.method_23321());
        }
        player.method_18800(0.0, 0.0, 0.0);
        player.field_6017 = 0.0;

        // The first report comes at tick 200 with t=0. Both t and wall are in seconds.
        if (ticksInWorld % REPORT_TICKS == 0) {
            Constants.LOG.info("[SR-HARNESS] t={} x={} carves={} stalls={} wall={}",
                    (ticksInWorld - SETTLE_TICKS) / 20, (int) player.method_23317(),
                    FlowTrace.carvedChunks.get(), FlowTrace.harnessStalls.get(), wallTicks / 20);
        }
    }

}
