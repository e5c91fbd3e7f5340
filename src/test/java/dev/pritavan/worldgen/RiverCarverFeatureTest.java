/*
 * Runs RiverCarverFeature.carveChunk against RiverEngines built over analytic height functions and
 * checks the blocks written into World. World derives stone, grass, sea water up to 62 and air
 * from a height function and records every set into a map. A shared engine over a valley serves
 * most tests: channelColumn finds a wet channel column in it, whose chunk is then carved. Other
 * tests build their own engines, a bowl for the lake fill and two engines over a bend whose carves
 * are compared column by column. The tests also check the ChunkPlanCache handoff and
 * StreamsWorldgen.wideFeatureBlocked.
 */
package dev.pritavan.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.HydraulicGeometry;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.terrain.CachingTerrainSampler;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3218;
import net.minecraft.class_3610;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5485;
import net.minecraft.class_5821;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The carve of a made-up valley falling to the sea toward -z, with streams on its slopes. */
class RiverCarverFeatureTest {
    /**
     * Built once in makeEngine and shared by every test that plans or carves the valley, so no
     * test may reconfigure it.
     */
    private static RiverEngine engine;

    /**
     * Height grows 0.08 per block in z and 0.25 per block away from x = 0, so the valley floor
     * runs along x = 0; at (0, -100) it is 64, and at (0, 40) it is 64 + 11.2 = 75.2.
     */
    private static double ground(int x, int z) {
        return 64 + 0.08 * (z + 100) + 0.25 * Math.abs(x);
    }

    @BeforeAll
    static void makeEngine() {
        engine = new RiverEngine(StreamsConfig.defaults(12, 0.3, 256, 0, 0), 7L, RiverCarverFeatureTest::ground, null, null, null);
    }

    /** A column on a channel with at least one block of water over its ground, near (0, 40). */
    private static int[] channelColumn() {
        // Scans row z = 40 from x = -64 to 64 and takes the first channel column whose planned
        // water surface lies below the floored ground, so the carve there must cut down and fill
        // at least one block.
        for (int x = -64; x <= 64; x++) {
            ColumnPlan plan = engine.plan(x, 40);
            if (plan.inChannel() && plan.waterSurfaceY() < (int) Math.floor(ground(x, 40))) return new int[]{x, 40};
        }
        throw new AssertionError("no channel in the valley");
    }

    @Test
    void channelIsCutAndFilledToThePlannedSurface() {
        int[] at = channelColumn();
        // Masking off the low four bits rounds a coordinate down to its chunk origin, e.g. -3
        // gives -16 and 37 gives 32.
        int minX = at[0] & ~15;
        int minZ = at[1] & ~15;
        // false means the biome reports no blacklist tag, so the carve goes ahead.
        World world = new World(RiverCarverFeatureTest::ground, false);
        // carveChunk returns true because this chunk holds a channel; in
        // chunkWithoutStreamOrLakeIsLeftAlone it returns false and writes nothing.
        assertTrue(RiverCarverFeature.carveChunk(world, engine, minX, minZ));
        int channels = 0;
        for (int x = minX; x < minX + 16; x++) {
            for (int z = minZ; z < minZ + 16; z++) {
                ColumnPlan plan = engine.plan(x, z);
                int top = (int) Math.floor(ground(x, z));
                if (plan.inChannel()) {
                    channels++;
                    int water = plan.waterSurfaceY();
                    // Every channel column must have air one block above its planned surface.
                    // Below that, the column either holds water down to a gravel bed or is a bar
                    // with gravel reaching the surface.
                    assertTrue(world.state(x, water + 1, z).method_26215(), "air over the water at " + x + "," + z);
                    if (world.state(x, water, z) == World.WATER) {
                        // Walking down through WATER stops at the first other block, which must be
                        // GRAVEL.
                        int y = water;
                        while (world.state(x, y, z) == World.WATER) y--;
                        assertSame(World.GRAVEL, world.state(x, y, z), "the style's bed under the water");
                    } else {
                        assertSame(World.GRAVEL, world.state(x, water, z), "a bar up to the surface");
                    }
                } else if (!plan.inCorridor()) {
                    assertSame(World.GRASS, world.state(x, top, z), "dry ground away from the stream");
                    assertTrue(world.state(x, top + 1, z).method_26215());
                }
            }
        }
        assertTrue(channels > 0);
        // The found column must hold water exactly at its planned surface, so the fill reached the
        // planned level.
        assertSame(World.WATER, world.state(at[0], engine.plan(at[0], at[1]).waterSurfaceY(), at[1]));
        // carveChunk leaves the chunk's plans in ChunkPlanCache, indexed by x offset times 16 plus
        // z offset, so plans[3 * 16 + 5] is column (minX + 3, minZ + 5). take returns that same
        // array and removes it, after which get returns null.
        ColumnPlan[] plans = ChunkPlanCache.get(engine, minX, minZ);
        assertNotNull(plans, "the next features find the chunk's plans");
        assertEquals(engine.plan(minX + 3, minZ + 5), plans[3 * 16 + 5]);
        assertSame(plans, ChunkPlanCache.take(engine, minX, minZ));
        assertEquals(null, ChunkPlanCache.get(engine, minX, minZ));
    }

    @Test
    void chunkWithoutStreamOrLakeIsLeftAlone() {
        // Out at sea, far below the valley's mouth, no stream plans a column.
        World world = new World(RiverCarverFeatureTest::ground, false);
        // At z = -1600 the ground is 64 + 0.08 * (-1500) = -56 plus the x term, far under the
        // water World fills to 62. The engine sees no corridor near the chunk, so carveChunk
        // returns false and changed stays empty.
        assertFalse(engine.corridorNearChunk(0, -1600, 0));
        assertFalse(RiverCarverFeature.carveChunk(world, engine, 0, -1600));
        assertTrue(world.changed.isEmpty());
    }

    @Test
    void lakeColumnIsFilledToTheLakeLevel() {
        // The bowl is near 100 far from the origin and dips by 25 to exactly 75 at (0, 0), and the
        // lake level found there must exceed 75.
        CachingTerrainSampler.HeightSource bowl = (x, z) -> 100 - 25 * Math.exp(-(x * x + z * z) / 3000.0);
        RiverEngine basin = new RiverEngine(StreamsConfig.defaults(12, 0.3, 256, 0, 0), 7L, bowl, null, null, null);
        int level = basin.lakeSurfaceAt(0, 0);
        assertTrue(level > 75, "the bowl holds a lake");
        World world = new World(bowl, false);
        assertTrue(RiverCarverFeature.carveChunk(world, basin, 0, 0));
        // At (0, 0) the ground top is floor(75) = 75; every block from 76 to the lake level must
        // be water, the one above air, and the ground block itself GRAVEL instead of the GRASS
        // World would report.
        for (int y = 75 + 1; y <= level; y++) assertSame(World.WATER, world.state(0, y, 0));
        assertTrue(world.state(0, level + 1, 0).method_26215());
        assertSame(World.GRAVEL, world.state(0, 75, 0));
    }

    @Test
    void biomeOnTheStreamBlacklistGetsNoChannel() {
        int[] at = channelColumn();
        World world = new World(RiverCarverFeatureTest::ground, true);
        // Same chunk as the first test, but the biome now answers true for the NO_STREAMS tag, so
        // the carve must write no block.
        RiverCarverFeature.carveChunk(world, engine, at[0] & ~15, at[1] & ~15);
        assertTrue(world.changed.isEmpty());
    }

    @Test
    void wideFeatureIsRefusedOverAChannelOnly() {
        // Looks up the lake feature by id and, only if the id is absent, registers under it a
        // feature whose method_13151 returns false, so the test runs whether or not the registry
        // already holds it.
        class_2960 lakeId = class_2960.method_60655("minecraft", "lake");
        class_3031<?> lake = class_7923.field_41144.method_17966(lakeId).orElseGet(() ->
                class_2378.method_10230(class_7923.field_41144, lakeId, new class_3031<class_3111>(class_3111.field_24893) {
                    @Override
                    public boolean method_13151(class_5821<class_3111> context) {
                        return false;
                    }
                }));
        int[] at = channelColumn();
        // wideFeatureBlocked refuses the lake feature on a channel column and allows it out at sea
        // where no corridor lies; it does not refuse the carver itself on the channel.
        assertTrue(StreamsWorldgen.wideFeatureBlocked(engine, lake, at[0], at[1]));
        assertFalse(StreamsWorldgen.wideFeatureBlocked(engine, lake, 0, -1600));
        assertFalse(StreamsWorldgen.wideFeatureBlocked(engine, StreamsWorldgen.RIVER_CARVER, at[0], at[1]));
    }

    /**
     * A valley bending right around the origin (east, south, then west) into the sea south-west of it, with a
     * hollow at (60, 4) that its stream passes over.
     */
    private static double bend(int x, int z) {
        // Height is 64 at (0, 64), on the radius-64 ring where the atan2 term is 0. The atan2 term
        // adds 5 per radian of turn, e.g. 5π/2 ≈ 7.9 at (64, 0), and the last term sinks the
        // ground by up to 8 at (60, 4).
        return 64 + 0.25 * Math.abs(Math.hypot(x, z) - 64) + 5 * (Math.PI / 2 - Math.atan2(z, x))
                - 8 * Math.exp(-((x - 60) * (x - 60) + (z - 4) * (z - 4)) / 16.0);
    }

    /** The top of the first solid block at or below y. */
    private static int floor(World world, int x, int y, int z) {
        while (world.state(x, y, z).method_26215() || world.state(x, y, z) == World.WATER) y--;
        return y;
    }

    @Test
    void channelSettingsDeepenTheOutsideOfABendWidenTheMouthAndConfineTheWater() {
        StreamsConfig plain = StreamsConfig.defaults(12, 1.0, 256, 0, 0);
        RiverEngine before = new RiverEngine(plain, 7L, RiverCarverFeatureTest::bend, null, null, null);
        // before and after share config, seed and terrain, differing only by after's
        // HydraulicGeometry (fifth and seventh values 1) and bank confinement. Carving the same
        // chunks into two separate Worlds lets each column's floor be compared.
        RiverEngine after = new RiverEngine(plain.withHydraulics(new HydraulicGeometry(0, 0, 0, 0, 1, 0, 1))
                .withConfineToBanks(true), 7L, RiverCarverFeatureTest::bend, null, null, null);
        World was = new World(RiverCarverFeatureTest::bend, false);
        World now = new World(RiverCarverFeatureTest::bend, false);
        // The bend's corner and its mouth (z 48..63), and the hollow (x 48..63).
        for (int x : new int[]{-32, -16, 0, 16, 32, 48}) {
            RiverCarverFeature.carveChunk(was, before, x, x == 48 ? 0 : 48);
            RiverCarverFeature.carveChunk(now, after, x, x == 48 ? 0 : 48);
        }
        int outside = 0, inside = 0, widened = 0;
        double right = 0;
        for (int x = -32; x < 48; x++) {
            for (int z = 48; z < 64; z++) {
                ColumnPlan plan = before.plan(x, z);
                int top = (int) Math.floor(bend(x, z));
                // deeper is the floor after the plain carve minus the floor after the new one, so
                // it is positive where the new settings cut lower.
                int deeper = floor(was, x, top, z) - floor(now, x, top, z);
                // The bend value times the column's lateral gives turn, whose sign sorts the
                // column: negative counts toward outside and positive toward inside, and the
                // assertion below needs outside > 0 and inside < 0.
                double turn = RiverCarverFeature.bend(after, plan, x, z) * plan.lateral();
                // Only wet channel columns, whose ground reaches the planned surface, are summed,
                // and right, the total bend over them, must be positive for this right-turning
                // valley.
                if (plan.inChannel() && top >= plan.waterSurfaceY()) {
                    right += RiverCarverFeature.bend(after, plan, x, z);
                    if (turn < 0) outside += deeper; else if (turn > 0) inside += deeper;
                }
                // A non-channel column whose ground-top block was set to WATER under the new
                // settings counts as widened and must lie within 24 blocks of the outlet.
                if (!plan.inChannel() && now.changed.get(class_2338.method_10064(x, top, z)) == World.WATER) {
                    widened++;
                    assertTrue(plan.distToOutlet() < 24, "widened only near the mouth");
                }
            }
        }
        assertTrue(right > 0, "the valley turns right");
        assertTrue(outside > 0 && inside < 0, "the bed leans to the outside of the bend: " + outside + ", " + inside);
        assertTrue(widened > 0, "the channel widens near the mouth");
        // overGround matches any recorded WATER whose y, unpacked from the map key, lies above the
        // bend height at that key's x and z.
        java.util.function.Predicate<Map.Entry<Long, class_2680>> overGround = e -> e.getValue() == World.WATER
                && class_2338.method_10071(e.getKey())
                > bend(class_2338.method_10061(e.getKey()), class_2338.method_10083(e.getKey()));
        // The plain carve lets water stand above the hollow's ground by (60, 4); with confinement,
        // no recorded water may rise above the ground.
        assertTrue(was.changed.entrySet().stream().anyMatch(overGround), "water stands over the hollow's ground");
        assertTrue(now.changed.entrySet().stream().noneMatch(overGround), "confined water stays in the cut");
    }

    /** Blocks of the valley's ground (stone under grass, sea water to 62), with what the carve set over them. */
    private static final class World implements class_5281 {
        static final class_2680 WATER = class_2246.field_10382.method_9564();
        static final class_2680 GRAVEL = class_2246.field_10255.method_9564();
        static final class_2680 GRASS = class_2246.field_10219.method_9564();
        /**
         * Every block set through method_8652, keyed by packed position; state consults it before
         * the height function, and tests read it to see what the carve wrote.
         */
        final Map<Long, class_2680> changed = new HashMap<>();
        final class_6880<class_1959> biome;
        final CachingTerrainSampler.HeightSource ground;

        /**
         * blacklisted decides whether the single biome handle reports membership of
         * StreamBiomeBlacklist.NO_STREAMS; the handle answers false for every other tag.
         */
        World(CachingTerrainSampler.HeightSource ground, boolean blacklisted) {
            this.ground = ground;
            class_1959 plains = new class_1959(0.8F, 0.4F, 0x3F76E4, 0x91BD59, 0x77AB2F, new class_5485());
            biome = new class_6880<>() {
                @Override
                public class_1959 comp_349() {
                    return plains;
                }

                @Override
                public Optional<class_5321<class_1959>> method_40230() {
                    return Optional.empty();
                }

                @Override
                public boolean method_40220(class_6862<class_1959> tag) {
                    return blacklisted && tag.equals(StreamBiomeBlacklist.NO_STREAMS);
                }
            };
        }

        /**
         * Recorded blocks win. Otherwise the block below the floored height is stone, the top is
         * GRASS, and above it comes WATER up to y 62, then air; e.g. ground 75.2 gives grass at 75
         * and air at 76.
         */
        class_2680 state(int x, int y, int z) {
            class_2680 set = changed.get(class_2338.method_10064(x, y, z));
            if (set != null) return set;
            int top = (int) Math.floor(ground.height(x, z));
            if (y < top) return class_2246.field_10340.method_9564();
            if (y == top) return GRASS;
            return y <= 62 ? WATER : class_2246.field_10124.method_9564();
        }

        @Override
        public class_2680 method_8320(class_2338 pos) {
            return state(pos.method_10263(), pos.method_10264(), pos.method_10260());
        }

        @Override
        public class_3610 method_8316(class_2338 pos) {
            return method_8320(pos).method_26227();
        }

        @Override
        public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
            changed.put(class_2338.method_10064(pos.method_10263(), pos.method_10264(), pos.method_10260()), state);
            return true;
        }

        /**
         * Scans down from 255 to -64 and returns one above the first block that counts, or -64 if
         * none does. For field_13195 and field_13200, a block counts only if method_26215 is false
         * and its fluid's method_15769 is true; for other types, any block with method_26215 false
         * counts.
         */
        @Override
        public int method_8624(class_2902.class_2903 type, int x, int z) {
            for (int y = method_31600(); y >= method_31607(); y--) {
                class_2680 state = state(x, y, z);
                boolean counts = type == class_2902.class_2903.field_13195 || type == class_2902.class_2903.field_13200
                        ? !state.method_26215() && state.method_26227().method_15769() : !state.method_26215();
                if (counts) return y + 1;
            }
            return method_31607();
        }

        @Override
        public class_6880<class_1959> method_23753(class_2338 pos) {
            return biome;
        }

        @Override
        public long method_8412() {
            // Returns 7L, the same seed the shared engine is built with.
            return 7L;
        }

        @Override
        public int method_31607() {
            return -64;
        }

        @Override
        public int method_31600() {
            return 255;
        }

        @Override
        public int method_8615() {
            return 63;
        }

        @Override
        public class_5455 method_30349() {
            return class_5455.of();
        }

        /**
         * Returns null, as do method_8398, method_8503, method_8409, method_8392 and method_8597
         * below.
         */
        @Override
        public class_3218 method_8410() {
            return null;
        }

        @Override
        public class_6880<class_1959> method_22387(int qx, int qy, int qz) {
            return biome;
        }

        @Override
        public boolean method_8393(int cx, int cz) {
            return true;
        }

        @Override
        public net.minecraft.class_2802 method_8398() {
            return null;
        }

        @Override
        public net.minecraft.server.MinecraftServer method_8503() {
            return null;
        }

        @Override
        public net.minecraft.class_5819 method_8409() {
            return null;
        }

        @Override
        public net.minecraft.class_2791 method_8392(int cx, int cz) {
            return null;
        }

        @Override
        public net.minecraft.class_2874 method_8597() {
            return null;
        }
    }
}
