/*
 * Runs RiverEngine against synthetic height functions and checks stream grades and outlets, lake
 * filling under area limits, and repeatable plate builds that run once under concurrent callers.
 * It also checks column plans inside a channel, stream continuity across plate seams, reading a
 * stored plate back, and releasing threads blocked on a build. Engines share one seed and base
 * config, so results vary only with the height source and the config changes each test makes. The
 * cache-release test touches PlateRiverCache's static state and reopens it before finishing.
 */
package dev.pritavan.core;

import dev.pritavan.core.cache.PlateRiverCache;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.core.river.Lake;
import dev.pritavan.core.river.RiverNetwork;
import dev.pritavan.core.river.RiverSegment;
import dev.pritavan.core.terrain.CachingTerrainSampler;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.jupiter.api.Assertions.*;

class RiverEngineTest {
    // Plates of 256 blocks sampled every 8, so a build stays small.
    private static final StreamsConfig CONFIG = StreamsConfig.defaults(8, 1.0, 256, 0, 0);

    /** Land rising east from a sea west of x = 100, with a valley along z = 128. */
    private static final CachingTerrainSampler.HeightSource SLOPE =
            (x, z) -> 57.0 + 0.06 * x + 0.03 * Math.abs(z - 128);

    /** A round basin (floor 70, rim 80 at r = 48) on ground falling away outside it. */
    private static final CachingTerrainSampler.HeightSource BASIN = (x, z) -> {
        // Inside radius 48 the floor rises linearly from 70 at the centre to 80 at the rim;
        // outside it falls 0.02 per block, so r 98 gives 79.
        double r = Math.hypot(x - 128, z - 128);
        return r < 48 ? 70.0 + r * (10.0 / 48.0) : 80.0 - (r - 48) * 0.02;
    };

    /** The slope with rolling hills, so streams wander across plate seams. */
    private static final CachingTerrainSampler.HeightSource HILLS =
            (x, z) -> SLOPE.height(x, z) + 6.0 * Math.sin(x / 37.0) * Math.cos(z / 29.0);

    private static RiverEngine engine(StreamsConfig config, CachingTerrainSampler.HeightSource heights) {
        // Seed 1234 with the three trailing arguments null; only config and heights differ between
        // engines.
        return new RiverEngine(config, 1234L, heights, null, null, null);
    }

    @Test
    void streamsRunDownhillToTheSea() {
        RiverEngine engine = engine(CONFIG, HILLS);
        // The network of the plate under block (128, 128).
        RiverNetwork net = engine.networkFor(engine.plateAt(128, 128));
        assertFalse(net.segments().isEmpty());
        boolean reachedSea = false;
        for (RiverSegment s : net.segments()) {
            // No segment may end higher than it starts, allowing 1e-9 for rounding.
            assertTrue(s.y2() <= s.y1() + 1e-9, "grade rises on " + s);
            // A mouth over ground below sea level must end exactly at sea level; any other mouth
            // must end in a lake, so no stream stops on dry land.
            if (s.mouth() && HILLS.height((int) s.x2(), (int) s.z2()) < CONFIG.seaLevel()) {
                assertEquals(CONFIG.seaLevel(), s.y2(), 1e-9);
                reachedSea = true;
            } else if (s.mouth()) {
                assertNotNull(engine.lakeAt((int) Math.floor(s.x2()), (int) Math.floor(s.z2())), "ends nowhere: " + s);
            }
        }
        assertTrue(reachedSea);
        // sinks() must hold at least one entry too.
        assertFalse(net.sinks().isEmpty());
    }

    @Test
    void closedBasinBecomesLakeOnlyWithinAreaBounds() {
        // By the numbers in the comment further down, the first argument acts as an area floor and
        // the second as a cap, with 0 leaving the area uncapped.
        RiverEngine engine = engine(CONFIG.withLakeArea(1024.0, 0.0), BASIN);
        Lake lake = engine.lakeAt(128, 128);
        assertNotNull(lake);
        // The rim is at 80, so the filled level must sit between 78 and the rim.
        assertTrue(lake.level() >= 78 && lake.level() <= 80, "level " + lake.level());
        assertEquals(lake.level(), engine.lakeSurfaceAt(130, 126));
        // Seventy blocks east is past the rim at radius 48, so there is no lake and the surface
        // reads Integer.MIN_VALUE.
        assertNull(engine.lakeAt(128 + 70, 128));
        assertEquals(Integer.MIN_VALUE, engine.lakeSurfaceAt(128 + 70, 128));
        // The upper 32 bits of the veto probe carry the lake level at a lake column.
        assertEquals(lake.level(), (int) (engine.vetoProbeAt(128, 128) >> 32));
        // The filled edge is soft: it leaves the squares of the lake grid somewhere.
        int sp = lake.spacing(), off = 0;
        // Scans one grid spacing beyond the lake's cells on every side, counting blocks where the
        // filled surface and covers() disagree.
        for (int x = lake.cellMinX() - sp; x < lake.cellMinX() + (lake.cellsWide() + 1) * sp; x++) {
            for (int z = lake.cellMinZ() - sp; z < lake.cellMinZ() + (lake.cellsHigh() + 1) * sp; z++) {
                if ((engine.lakeSurfaceAt(x, z) == lake.level()) != lake.covers(x, z)) off++;
            }
        }
        assertTrue(off > 0);

        // About 7000 square blocks: too large for a 2000 cap, too small for a 20000 floor.
        assertNull(engine(CONFIG.withLakeArea(1024.0, 2000.0), BASIN).lakeAt(128, 128));
        assertNull(engine(CONFIG.withLakeArea(20000.0, 0.0), BASIN).lakeAt(128, 128));
    }

    @Test
    void sameSeedSameNetworkAndOneBuildPerPlate() throws Exception {
        PlateKey key = new PlateKey(0, 0);
        // Two fresh engines with the same seed and config must produce equal segment lists.
        assertEquals(engine(CONFIG, SLOPE).networkFor(key).segments(), engine(CONFIG, SLOPE).networkFor(key).segments());

        RiverEngine engine = engine(CONFIG, SLOPE);
        ExecutorService pool = Executors.newFixedThreadPool(6);
        // The latch holds all six tasks until every one is submitted, so their networkFor calls
        // race on one unbuilt plate.
        CountDownLatch go = new CountDownLatch(1);
        List<Future<RiverNetwork>> results = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            results.add(pool.submit(() -> {
                go.await();
                return engine.networkFor(key);
            }));
        }
        go.countDown();
        RiverNetwork first = results.get(0).get();
        // assertSame: every thread must get the same instance, so the plate was built once and
        // shared.
        for (Future<RiverNetwork> f : results) assertSame(first, f.get());
        pool.shutdown();
        assertTrue(engine.isPlateCached(key));
    }

    @Test
    void columnPlansInsideAndOutsideChannel() {
        RiverEngine engine = engine(CONFIG, SLOPE);
        RiverNetwork net = engine.networkFor(engine.plateAt(128, 128));
        RiverSegment widest = net.segments().get(0);
        // Picks the non-mouth segment with the widest start; its midpoint is then taken as a
        // column in the channel.
        for (RiverSegment s : net.segments()) if (!s.mouth() && s.w1() > widest.w1()) widest = s;
        int x = (int) Math.floor((widest.x1() + widest.x2()) / 2);
        int z = (int) Math.floor((widest.z1() + widest.z2()) / 2);

        ColumnPlan in = engine.plan(x, z);
        assertNotSame(ColumnPlan.NONE, in);
        assertTrue(in.inChannel() && in.inCorridor());
        // Water must lie at or below the ground, and the bed strictly below the water.
        assertTrue(in.waterSurfaceY() <= SLOPE.height(x, z), "water above ground");
        assertTrue(in.bedY() < in.waterSurfaceY());
        // The land rises eastward, so flow in the channel points west.
        assertTrue(in.flowDirX() < 0.0, "flows west to the sea");
        assertTrue(engine.inCorridor(x, z));
        // The lean plan must agree that the column is in the channel.
        assertTrue(engine.planLean(x, z).inChannel());

        // Far out at sea, away from every mouth.
        assertSame(ColumnPlan.NONE, engine.plan(-80, 128));
        assertFalse(engine.inCorridor(-80, 128));
        // Where there is no lake, the low 32 bits of the probe read Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, (int) engine.vetoProbeAt(-80, 128));
    }

    @Test
    void streamsContinueAcrossPlateSeams() {
        RiverEngine engine = engine(CONFIG, HILLS);
        Set<List<Long>> starts = new HashSet<>();
        // Gathers segment starts over a 4 by 4 block of plates around the 2 by 2 block checked
        // below, so a crossing from any checked plate lands among them.
        for (int cx = -1; cx <= 2; cx++) {
            for (int cz = -1; cz <= 2; cz++) {
                for (RiverSegment s : engine.networkFor(new PlateKey(cx, cz)).segments()) starts.add(point(s.x1(), s.z1()));
            }
        }
        int crossings = 0;
        for (int cx = 0; cx <= 1; cx++) {
            for (int cz = 0; cz <= 1; cz++) {
                PlateKey key = new PlateKey(cx, cz);
                for (RiverSegment s : engine.networkFor(key).segments()) {
                    // Mouths and segments ending in their own plate are skipped; every other end
                    // must be the start of some segment.
                    if (s.mouth() || engine.plateAt((int) Math.floor(s.x2()), (int) Math.floor(s.z2())).equals(key)) continue;
                    crossings++;
                    assertTrue(starts.contains(point(s.x2(), s.z2())), "stream stops at the seam: " + s);
                }
            }
        }
        // At least one crossing must exist, or the check above would pass vacuously.
        assertTrue(crossings > 0);
    }

    private static List<Long> point(double x, double z) {
        // Rounds to sixteenths of a block so points compare as exact integer pairs in the set.
        return List.of(Math.round(x * 16.0), Math.round(z * 16.0));
    }

    @Test
    void coldPlateReadBackEqualsTheOneBuilt(@TempDir Path store) {
        // The basin on a plateau amid the hills: streams, sinks and a lake in one plate.
        CachingTerrainSampler.HeightSource terrain = (x, z) ->
                Math.hypot(x - 128, z - 128) < 60 ? BASIN.height(x, z) : HILLS.height(x, z);
        PlateKey key = new PlateKey(0, 0);
        // Built with a store path; the second engine's height source throws, so its passing shows
        // the plate was read from the store instead of built.
        RiverNetwork built = new RiverEngine(CONFIG, 1234L, terrain, null, null, store).networkFor(key);
        RiverNetwork read = new RiverEngine(CONFIG, 1234L, (x, z) -> {
            throw new AssertionError("a stored plate is read, not built");
        }, null, null, store).networkFor(key);
        // Requires both lakes and segments, so the round trip covers each kind of data.
        assertFalse(built.lakes().isEmpty() || built.segments().isEmpty());
        assertEquals(built.segments(), read.segments());
        assertEquals(built.sinks(), read.sinks());
        assertEquals(built.lakes().size(), read.lakes().size());
        for (int i = 0; i < built.lakes().size(); i++) {
            assertEquals(built.lakes().get(i).level(), read.lakes().get(i).level());
            // Lake masks are compared element by element, not by array identity.
            assertArrayEquals(built.lakes().get(i).mask(), read.lakes().get(i).mask());
        }
        // Other settings do not take the stored plate.
        assertThrows(AssertionError.class, () -> new RiverEngine(CONFIG.withSeaLevel(60), 1234L, (x, z) -> {
            throw new AssertionError("built");
        }, null, null, store).networkFor(key));
    }

    @Test
    void serverStopReleasesThreadsWaitingForABuild() throws Exception {
        CountDownLatch building = new CountDownLatch(1);
        CountDownLatch finish = new CountDownLatch(1);
        // The height source signals that a build has started, then blocks until finish opens,
        // keeping the build in progress.
        RiverEngine engine = engine(CONFIG, (x, z) -> {
            building.countDown();
            try {
                finish.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return SLOPE.height(x, z);
        });
        PlateKey key = new PlateKey(0, 0);
        ExecutorService pool = Executors.newFixedThreadPool(2);
        try {
            Future<RiverNetwork> builder = pool.submit(() -> engine.networkFor(key));
            building.await();
            // This second caller finds the build in progress and waits on it.
            Future<RiverNetwork> waiter = pool.submit(() -> engine.networkFor(key));
            // Releasing the waiters makes the waiting call fail; its future carries a
            // CancellationException.
            PlateRiverCache.releaseAllWaiters();
            ExecutionException e = assertThrows(ExecutionException.class, waiter::get);
            assertInstanceOf(CancellationException.class, e.getCause());
            // After reopening and letting the build finish, a later call returns the very network
            // the builder produced.
            PlateRiverCache.reopen();
            finish.countDown();
            assertSame(builder.get(), engine.networkFor(key));
        } finally {
            // Reopened and released again in finally, so a failed assertion leaves neither the
            // shared cache closed nor the builder thread blocked.
            PlateRiverCache.reopen();
            finish.countDown();
            pool.shutdown();
        }
    }
}
