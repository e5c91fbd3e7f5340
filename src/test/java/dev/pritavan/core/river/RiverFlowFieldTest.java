/*
 * Checks RiverFlowField on a synthetic river: a strip of class-1 cells along z 56..63 that runs
 * into class-2 sea from x 160, sometimes cut by a land gap. Each field covers a 128-block square
 * in 8-block cells and is read back through dirAt, flowRadAt and bridgedNear, where direction 0
 * steps +x and -1 means no outlet. The tests cover a plain flow to the sea, a gap that is bridged
 * or refused by the water probe, a write/read round trip, and reconciliation with a neighbour's
 * flow at the seam. assertNoLoop walks every current to show that each one ends.
 */
package dev.pritavan.core.river;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class RiverFlowFieldTest {

    /** A river strip along z 56..63 running east into the sea at x >= 160, with land at the given x range. */
    private static RiverFlowField.BiomeClass strip(int gapFrom, int gapTo) {
        // Sea is checked first so the strip always ends in it. When gapFrom equals gapTo the x
        // test is always true, so strip(0, 0) has no gap.
        return (x, z) -> {
            if (x >= 160) return 2;
            if (z >= 56 && z < 64 && (x < gapFrom || x >= gapTo)) return 1;
            return 0;
        };
    }

    private static RiverFlowField build(RiverFlowField.BiomeClass classes, RiverFlowField.WaterProbe probe) {
        // Region origin (0, 0), 128 blocks square, cell size 8, which gives 16 by 16 cells. With a
        // null probe a gap is bridged, as the gap test shows.
        return RiverFlowField.build(0, 0, 128, 128, 64, 8, 2, classes, null, probe, null, null);
    }

    @Test
    void stripFlowsToTheSeaAlongItsWholeLength() {
        RiverFlowField f = build(strip(0, 0), null);
        for (int x = 0; x < 128; x += 8) {
            assertEquals(0, f.dirAt(x, 60), "east at x=" + x);
            assertEquals(-1, f.dirAt(x, 40));
        }
        // Sixteen flowed cells: one per 8-block step along x 0..127 in the single cell row that z
        // 56..63 fills.
        assertEquals(16, f.flowedCells);
        // An eastward current reads as angle 0 radians, and a cell off the river reads NaN.
        assertEquals(0.0, f.flowRadAt(60, 60), 1e-9);
        assertTrue(Double.isNaN(f.flowRadAt(60, 40)));
    }

    @Test
    void landGapIsBridgedUnlessTheProbeFindsItDry() {
        RiverFlowField f = build(strip(48, 64), null);
        for (int x = 0; x < 128; x += 8) assertEquals(0, f.dirAt(x, 60), "east at x=" + x);
        // The gap x 48..63 spans two cells, at x 48 and x 56, which matches one bridge of two
        // bridged cells.
        assertTrue(f.bridgedNear(52, 60));
        assertFalse(f.bridgedNear(100, 60));
        assertEquals(1, RiverFlowField.lastBridges);
        assertEquals(2, RiverFlowField.lastBridgedCells);

        // A probe that answers false everywhere refuses the bridge, and the counter records one
        // rejection.
        RiverFlowField dry = build(strip(48, 64), (x, z) -> false);
        assertEquals(1, RiverFlowField.lastBridgeRejected);
        // West of the refused gap the water cannot reach the sea, while the part east of it still
        // flows there.
        assertEquals(-1, dry.dirAt(20, 60), "upstream of a refused bridge has no outlet");
        assertEquals(0, dry.dirAt(100, 60));
    }

    @Test
    void writeThenReadGivesTheSameField() throws Exception {
        // The bridged strip is used so the bridge flags must also survive the round trip.
        RiverFlowField f = build(strip(48, 64), null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        f.writeTo(new DataOutputStream(bytes));
        RiverFlowField back = RiverFlowField.readFrom(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        // Samples one point per 8-block cell over the whole region.
        for (int z = 0; z < 128; z += 8) {
            for (int x = 0; x < 128; x += 8) {
                assertEquals(f.dirAt(x, z), back.dirAt(x, z));
                assertEquals(f.bridgedNear(x, z), back.bridgedNear(x, z));
            }
        }
        assertEquals(f.riverCells, back.riverCells);
    }

    @Test
    void reconcileKeepsAnAgreeingFieldAndResignsOnlySeamCells() {
        RiverFlowField f = build(strip(0, 0), null);
        // A neighbour flowing east beyond both x edges agrees with the field, and a null neighbour
        // gives nothing to check, so the same instance comes back in both cases.
        assertSame(f, f.reconciledWith((x, z) -> x < 0 || x >= 128 ? 0 : -1));
        assertSame(f, f.reconciledWith(null));

        // A westward neighbour (code 4) disagrees, so a new field is built, but only the seam cell
        // at x 0 is re-signed, and lastReconciled counts it.
        RiverFlowField r = f.reconciledWith((x, z) -> x < 0 || x >= 128 ? 4 : -1);
        assertNotSame(f, r);
        assertEquals(1, RiverFlowField.lastReconciled);
        assertEquals(4, r.dirAt(0, 60));
        // Turned west, the east edge cell would flow back into the cell that feeds it.
        for (int x = 8; x < 128; x += 8) assertEquals(0, r.dirAt(x, 60));
        assertNoLoop(r);
    }

    @Test
    void aNeighbourCurrentAlongTheSeamBackIntoTheRegionIsNoOutlet() {
        // Just west of the region the neighbour's river runs north along the seam, then east into the strip.
        RiverFlowField.BiomeClass classes = (x, z) -> x >= -8 && x < 0 && z >= 56 && z < 72 ? 1 : strip(0, 0).classify(x, z);
        // Beyond the west seam the neighbour flows with code 6 (a -z step in the table below) at z
        // 64..71, then with code 0 (east) at z 56..63, and has no flow anywhere else.
        RiverFlowField.NeighbourFlow west = (x, z) -> x >= -8 && x < 0 ? (z >= 64 && z < 72 ? 6 : z >= 56 && z < 64 ? 0 : -1) : -1;
        // The neighbour flow is given at build time, so the west edge must not count water that
        // comes back in as an outlet.
        RiverFlowField f = RiverFlowField.build(0, 0, 128, 128, 64, 8, 2, classes, null, null, null, west);
        for (int x = 0; x < 128; x += 8) assertEquals(0, f.dirAt(x, 60), "east at x=" + x);
        assertNoLoop(f.reconciledWith(west));
    }

    /** Every current in the region ends at the sea or leaves the region. */
    private static void assertNoLoop(RiverFlowField f) {
        // Step table for direction codes 0..7, turning 45 degrees each from +x toward +z. Each
        // step moves one 8-block cell.
        final int[] dx = {1, 1, 0, -1, -1, -1, 0, 1}, dz = {0, 1, 1, 1, 0, -1, -1, -1};
        for (int z = 4; z < 128; z += 8) {
            for (int x = 4; x < 128; x += 8) {
                int px = x, pz = z;
                // Follows the current from each cell centre until dirAt gives -1. A path of 256
                // steps, the number of cells, must have revisited a cell.
                for (int s = 0, d; (d = f.dirAt(px, pz)) >= 0; s++, px += 8 * dx[d], pz += 8 * dz[d]) {
                    assertTrue(s < 256, "the current from (" + x + ", " + z + ") loops");
                }
            }
        }
    }
}
