/*
 * Tests StreamFlowGrid's per-chunk flow grid: its byte encoding, how a grid is built from
 * RiverEngine column plans, and the client lookups through ClientFlowGrids and ClientFlowHook. It
 * also covers the server cache's store, invalidation and provisional rules, mob override parsing,
 * and raw flow tiles flushed to disk and read back. A grid covers 16 by 16 columns with one angle
 * byte per column in each layer, and banded layers add a y range and a speed. All three static
 * caches and queues are cleared after each test because they hold shared state.
 */
package dev.pritavan.flow;

import static org.junit.jupiter.api.Assertions.*;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.config.StreamsConfig;
import dev.pritavan.core.river.RiverSegment;
import dev.pritavan.fabric.client.ClientFlowHook;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1922;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamFlowGridTest {

    /** A view that is not a server level, as a render region is. */
    private static final class_1922 CLIENT_VIEW = new class_1922() {};

    @AfterEach
    void reset() {
        // Each of these keeps static state that would otherwise carry over between tests.
        StreamFlowGrid.clear();
        ClientFlowGrids.clear();
        FlowRemeshQueue.clear();
    }

    /** A banded stream layer at column (3, 5), y 60..64, flowing +z at speed 2.5. */
    private static StreamFlowGrid.Layer streamLayer() {
        StreamFlowGrid.Layer l = new StreamFlowGrid.Layer(true);
        // Angle code for (0, 1) points +z, and the band 60..64 limits the y range where the layer
        // applies.
        l.set(StreamFlowGrid.column(3, 5), StreamFlowGrid.angleCode(0, 1), 2.5, 60, 64);
        return l;
    }

    @Test
    void encodeDecodeRoundTrip() {
        StreamFlowGrid.Layer river = new StreamFlowGrid.Layer(false);
        river.set(StreamFlowGrid.column(7, 7), StreamFlowGrid.angleCode(-1, 0), 1.0, 0, 0);
        river.set(StreamFlowGrid.column(3, 5), StreamFlowGrid.angleCode(1, 0), 1.0, 0, 0);

        // Layer order is kept: the stream is layer 0 and the river is layer 1.
        byte[] full = StreamFlowGrid.encode(List.of(streamLayer(), river));
        int col = StreamFlowGrid.column(3, 5);
        // Two layers with a band take 2 × 1536 bytes; the compact form below, one unbanded layer,
        // takes 256.
        assertEquals(2 * 1536, full.length);
        assertEquals(2, StreamFlowGrid.layerCount(full));
        assertEquals(2.5, StreamFlowGrid.speedOf(full, 3, 5));
        assertEquals(60, StreamFlowGrid.bandLo(full, 0, col));
        assertEquals(64, StreamFlowGrid.bandHi(full, 0, col));
        assertEquals(0, StreamFlowGrid.layerAt(full, col, 62));
        // Above the stream's band the unbanded river layer is read.
        assertEquals(1, StreamFlowGrid.layerAt(full, col, 70));
        // A column set in neither layer gives -1.
        assertEquals(-1, StreamFlowGrid.layerAt(full, StreamFlowGrid.column(0, 0), 62));
        // Indexing the grid by column reads layer 0's angle byte. The code for (0, 1) decodes to
        // vx 0 and vz 1 within the angle step.
        byte south = full[col];
        assertEquals(0.0, StreamFlowGrid.vx(south), 0.03);
        assertEquals(1.0, StreamFlowGrid.vz(south), 0.03);

        // The empty banded layer is dropped, which leaves the river alone in the 256-byte form.
        // That form applies at any y, even -40, and reads as speed 1.0.
        byte[] compact = StreamFlowGrid.encode(List.of(new StreamFlowGrid.Layer(true), river));
        assertEquals(256, compact.length);
        assertEquals(1, StreamFlowGrid.layerCount(compact));
        assertEquals(0, StreamFlowGrid.layerAt(compact, StreamFlowGrid.column(7, 7), -40));
        assertEquals(-1.0, StreamFlowGrid.vx(compact[StreamFlowGrid.column(7, 7)]), 1e-3);
        assertEquals(1.0, StreamFlowGrid.speedOf(compact, 7, 7));

        // A grid whose only layer is empty encodes to zero bytes.
        assertEquals(0, StreamFlowGrid.encode(List.of(new StreamFlowGrid.Layer(true))).length);
    }

    @Test
    void gridBuiltFromPlansFollowsTheStream() {
        // Land rising east from a sea west of x = 100, with a valley along z = 128.
        RiverEngine engine = new RiverEngine(StreamsConfig.defaults(8, 1.0, 256, 0, 0), 1234L,
                (x, z) -> 57.0 + 0.06 * x + 0.03 * Math.abs(z - 128), null, null, null);
        RiverSegment widest = null;
        // Picks the widest non-mouth segment of the network at (128, 128), so the sampled column
        // lies well inside a channel.
        for (RiverSegment s : engine.networkFor(engine.plateAt(128, 128)).segments()) {
            if (!s.mouth() && (widest == null || s.w1() > widest.w1())) widest = s;
        }
        // The segment's midpoint is the column sampled.
        int x = (int) Math.floor((widest.x1() + widest.x2()) / 2);
        int z = (int) Math.floor((widest.z1() + widest.z2()) / 2);
        ColumnPlan plan = engine.plan(x, z);
        assertTrue(StreamFlowGrid.carriesFlow(plan));

        // Shifting x and z right by 4 gives the chunk. The built grid is cached, so peek returns
        // the very same array, marked complete.
        byte[] grid = StreamFlowGrid.getOrBuild(null, engine, null, null, false, x >> 4, z >> 4);
        assertSame(grid, StreamFlowGrid.peek(x >> 4, z >> 4));
        assertFalse(StreamFlowGrid.isIncomplete(x >> 4, z >> 4));
        int col = StreamFlowGrid.column(x, z);
        // The band runs from the plan's bed up to its water surface, inclusive, and ends one block
        // above.
        assertEquals(0, StreamFlowGrid.layerAt(grid, col, plan.waterSurfaceY()));
        assertEquals(-1, StreamFlowGrid.layerAt(grid, col, plan.waterSurfaceY() + 1));
        assertEquals(plan.bedY(), StreamFlowGrid.bandLo(grid, 0, col));
        double len = Math.hypot(plan.fluidFlowDirX(), plan.fluidFlowDirZ());
        assertEquals(plan.fluidFlowDirX() / len, StreamFlowGrid.vx(grid[col]), 0.03);
        assertEquals(plan.fluidFlowDirZ() / len, StreamFlowGrid.vz(grid[col]), 0.03);
        // The stored speed is twice the plan's speed, to within 1/64.
        assertEquals(plan.speed() * 2.0, StreamFlowGrid.speedOf(grid, x, z), 1.0 / 64);

        // Far out at sea, away from every mouth.
        assertEquals(0, StreamFlowGrid.getOrBuild(null, engine, null, null, false, -80 >> 4, 128 >> 4).length);
    }

    @Test
    void speedIsExactlyOneOffTheStream() {
        // Chunk (0, 0) holds column (3, 5) with the banded stream layer.
        ClientFlowGrids.put(0, 0, StreamFlowGrid.encode(List.of(streamLayer())));
        // Inside the band, at y 62, the layer's speed 2.5 comes back.
        assertEquals(2.5, StreamFlowGrid.speedForPhysics(CLIENT_VIEW, 3, 62, 5));
        // Outside the band, in a column without flow, and in a chunk without a grid.
        assertEquals(1.0, StreamFlowGrid.speedForPhysics(CLIENT_VIEW, 3, 65, 5));
        assertEquals(1.0, StreamFlowGrid.speedForPhysics(CLIENT_VIEW, 4, 62, 5));
        // Block x 20 lies in chunk (1, 0), which has no grid.
        assertEquals(1.0, StreamFlowGrid.speedForPhysics(CLIENT_VIEW, 20, 62, 5));
    }

    @Test
    void clientViewReadsGridsStoredThroughTheHook() {
        byte[] grid = StreamFlowGrid.encode(List.of(streamLayer()));
        // Storing twice for the same chunk, the second time with an equal copy, queues only one
        // remesh.
        ClientFlowHook.store(-1, 2, grid);
        ClientFlowHook.store(-1, 2, grid.clone());
        List<long[]> drained = new ArrayList<>();
        FlowRemeshQueue.drain((cx, cz) -> drained.add(new long[]{cx, cz}));
        assertEquals(1, drained.size());
        assertArrayEquals(new long[]{-1, 2}, drained.get(0));

        // Chunk (-1, 2) starts at block (-16, 32), so this is column (3, 5) within it.
        int x = -16 + 3;
        int z = 32 + 5;
        assertEquals(grid[StreamFlowGrid.column(3, 5)], StreamFlowGrid.angleForPhysics(CLIENT_VIEW, x, 62, z));
        assertEquals(-1, StreamFlowGrid.angleForPhysics(CLIENT_VIEW, x, 70, z));
        // The overload without y gives the column's angle, while a y of 70 above the band gave -1.
        assertEquals(grid[StreamFlowGrid.column(3, 5)], StreamFlowGrid.angleForPhysics(CLIENT_VIEW, x, z));
        // The server's cache is not what a client view reads.
        assertNull(StreamFlowGrid.peek(-1, 2));
    }

    @Test
    void invalidateAreaDropsOverlappingGridsOnly() {
        // Chunks (0, 0) and (31, 31) lie in the 512-block square from the origin. Chunk (32, 0)
        // starts at x 512 and chunk (-1, 5) ends at x -1, so both survive.
        StreamFlowGrid.store(0, 0, new byte[0], false);
        StreamFlowGrid.store(31, 31, new byte[0], true);
        StreamFlowGrid.store(32, 0, new byte[0], false);
        StreamFlowGrid.store(-1, 5, new byte[0], false);
        StreamFlowGrid.invalidateArea(0, 0, 512);
        assertNull(StreamFlowGrid.peek(0, 0));
        assertNull(StreamFlowGrid.peek(31, 31));
        assertNotNull(StreamFlowGrid.peek(32, 0));
        assertNotNull(StreamFlowGrid.peek(-1, 5));
        assertEquals(2, StreamFlowGrid.cacheEntries());
    }

    @Test
    void provisionalGridNeverReplacesCompleteOne() {
        byte[] complete = new byte[256];
        StreamFlowGrid.store(1, 1, complete, false);
        // The later provisional store is ignored and the complete flag stays.
        StreamFlowGrid.store(1, 1, new byte[0], true);
        assertSame(complete, StreamFlowGrid.peek(1, 1));
        assertFalse(StreamFlowGrid.isIncomplete(1, 1));
    }

    @Test
    void mobOverridesParseHoldPushAndSkipBadEntries() {
        // The setting is empty by default, so no entity type has an override.
        assertFalse(MobFlowOverrides.any());
        // Bare names gain the minecraft: prefix, push maps to false and hold to true, and spaces
        // and case do not matter. An entry without a value and an unknown mode are both skipped.
        assertEquals(Map.of("minecraft:cod", false, "minecraft:boat", true),
                MobFlowOverrides.parse("minecraft:cod=push, boat = HOLD, squid, minecraft:axolotl=float"));
    }

    @Test
    void flushedTilesReadBack(@TempDir Path dir) throws Exception {
        RawFlowTileStore.initStore(dir);
        try {
            int[] surface = new int[256];
            surface[17] = 63;
            float[] dirX = new float[256];
            dirX[17] = 0.5f;
            // Tile (-33, 4) has only index 17 set, in surface and dirX.
            RawFlowTiles.put(-33, 4, new RawFlowTiles.Tile(dirX, new float[256], surface, new int[256]));
            // get() waits for the write so the file exists before the store is bound again.
            RawFlowTileStore.flushAsync().get();
            // Rebinding drops everything in memory, so the tile can only come from the file.
            RawFlowTiles.clear();
            RawFlowTileStore.initStore(dir);
            RawFlowTiles.Tile back = RawFlowTiles.get(-33, 4);
            assertNotNull(back);
            assertEquals(63, back.surfaceY()[17]);
            assertEquals(0.5f, back.dirX()[17]);
            assertNull(RawFlowTiles.get(-33, 5));
        } finally {
            RawFlowTiles.clear();
            // initStore(null) leaves no directory bound for later tests.
            RawFlowTileStore.initStore(null);
        }
    }
}
