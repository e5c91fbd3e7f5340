/*
 * Exercises ChannelBed.bedDepth on hand-built channel columns. It checks that the bed is deeper at
 * the centreline than near the edge, deeper under cohesive banks and shallower on cold ground. An
 * open column must keep one block of water, and bars (depth 0) may rise only off the centre of a
 * wide, loose channel under the BARS hydraulics.
 */
package dev.pritavan.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.HydraulicGeometry;
import dev.pritavan.core.config.StreamsConfig;

import org.junit.jupiter.api.Test;

class ChannelBedTest {
    private static final StreamsConfig FLAT = StreamsConfig.defaults();
    /**
     * BARS differs from the defaults only by a HydraulicGeometry whose sixth value is 1 and the
     * rest 0. The last loop of the bars test shows that under FLAT the same column never reaches
     * depth 0.
     */
    private static final StreamsConfig BARS = StreamsConfig.defaults()
            .withHydraulics(new HydraulicGeometry(0, 0, 0, 0, 0, 1, 0));

    /** A channel column with water at 70 over a deep bed at 66, half-width {@code width}, at {@code distance} off the centreline. */
    private static ColumnPlan plan(double distance, double width, double lateral) {
        return new ColumnPlan(true, true, 70, 66, 71.0, distance, width, 1, 0, 1, 0, 1, 0.01, 0.01, lateral, 0,
                Double.MAX_VALUE, Double.MAX_VALUE, 0, false, false);
    }

    /**
     * Only the config, plan, cohesion, cold value and x vary between calls; every other bedDepth
     * argument, seed 42 included, stays fixed so the tests compare like columns.
     */
    private static int depth(StreamsConfig cfg, ColumnPlan plan, double cohesion, double cold, int x) {
        return ChannelBed.bedDepth(plan, cfg, cohesion, 0.5, cold, 42L, x, 0, 70, 72, 0, 0);
    }

    @Test
    void centreIsDeeperThanTheEdge() {
        assertTrue(depth(FLAT, plan(0, 4, 0), 0.6, 0, 0) > depth(FLAT, plan(3.8, 4, 0.95), 0.6, 0, 0));
    }

    @Test
    void cohesiveBanksCutDeeperThanLooseOnes() {
        assertTrue(depth(FLAT, plan(0, 4, 0), 1, 0, 0) > depth(FLAT, plan(0, 4, 0), 0, 0, 0));
    }

    @Test
    void frozenGroundIsShallower() {
        assertTrue(depth(FLAT, plan(0, 4, 0), 0.6, 1, 0) < depth(FLAT, plan(0, 4, 0), 0.6, 0, 0));
    }

    @Test
    void anOpenColumnKeepsAtLeastOneBlockOfWater() {
        // Water and bed both sit at 70, and the column is 0.9 off centre of a half-width 1 channel
        // with cohesion 0 and full cold, all of which the tests above show lower the depth;
        // bedDepth must still return exactly 1.
        assertEquals(1, depth(FLAT, new ColumnPlan(true, true, 70, 70, 70.0, 0.9, 1, 1, 0, 1, 0, 1, 0, 0, 0.9, 0,
                Double.MAX_VALUE, Double.MAX_VALUE, 0, false, false), 0, 1, 0));
    }

    @Test
    void barsRiseOnlyOffTheThalwegOfWideLooseChannels() {
        int bars = 0;
        int narrowBars = 0;
        int centreBars = 0;
        // Bars are counted over 400 x values because a bar need only appear at some of them, while
        // the narrow and centre columns must show none at any.
        for (int x = 0; x < 400; x++) {
            if (depth(BARS, plan(3, 5, 0.6), 0, 0, x) == 0) bars++;
            if (depth(BARS, plan(1.5, 2, 0.75), 0, 0, x) == 0) narrowBars++;
            if (depth(BARS, plan(0.5, 5, 0.1), 0, 0, x) == 0) centreBars++;
        }
        assertTrue(bars > 0);
        assertEquals(0, narrowBars);
        assertEquals(0, centreBars);
        for (int x = 0; x < 400; x++) assertTrue(depth(FLAT, plan(3, 5, 0.6), 0, 0, x) > 0);
    }
}
