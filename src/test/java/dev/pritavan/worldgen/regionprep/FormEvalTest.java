/*
 * Checks FormEval.eval against hand-worked values for the FieldForm node kinds: constant
 * arithmetic, one-argument maps, clamps, range and interval choices, the vertical gradient,
 * splines and the interpolated node. Every assertion wraps its node tree in a new FieldForm
 * through at, which fixes the remaining constructor arguments, and evaluates it at one block
 * position; of uses the origin. Nodes that must vary with position read ZCoord or the y argument,
 * so the chosen coordinate alone drives the expected value.
 */
package dev.pritavan.worldgen.regionprep;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.pritavan.worldgen.regionprep.FieldForm.Bin;
import dev.pritavan.worldgen.regionprep.FieldForm.BinOp;
import dev.pritavan.worldgen.regionprep.FieldForm.Const;
import dev.pritavan.worldgen.regionprep.FieldForm.Map1;
import dev.pritavan.worldgen.regionprep.FieldForm.MapOp;
import dev.pritavan.worldgen.regionprep.FieldForm.Node;

import java.util.List;

import org.junit.jupiter.api.Test;

class FormEvalTest {
    /**
     * Each call builds a new FieldForm around the node with an empty list and the same three
     * numbers, so within these tests a result depends only on the node and the position.
     */
    private static double at(Node root, int x, int y, int z) {
        return FormEval.eval(new FieldForm(root, List.of(), 4, 8, -64), x, y, z);
    }

    private static double of(Node root) {
        return at(root, 0, 0, 0);
    }

    @Test
    void arithmeticAndMaps() {
        assertEquals(5.0, of(new Bin(BinOp.ADD, new Const(2), new Const(3))));
        assertEquals(-6.0, of(new Bin(BinOp.MUL, new Const(2), new Const(-3))));
        assertEquals(2.0, of(new Bin(BinOp.MIN, new Const(2), new Const(3))));
        assertEquals(3.0, of(new Bin(BinOp.MAX, new Const(2), new Const(3))));
        assertEquals(0.5, of(new Bin(BinOp.DIV, new Const(2), new Const(4))));
        assertEquals(0.25, of(new Map1(MapOp.RECIPROCAL, new Const(4))));
        assertEquals(4.0, of(new Map1(MapOp.ABS, new Const(-4))));
        assertEquals(9.0, of(new Map1(MapOp.SQUARE, new Const(-3))));
        assertEquals(-8.0, of(new Map1(MapOp.CUBE, new Const(-2))));
        // HALF_NEGATIVE halves only negative input: -2 gives -1 while 2 passes through unchanged;
        // QUARTER_NEGATIVE turns -2 into -0.5.
        assertEquals(-1.0, of(new Map1(MapOp.HALF_NEGATIVE, new Const(-2))));
        assertEquals(2.0, of(new Map1(MapOp.HALF_NEGATIVE, new Const(2))));
        assertEquals(-0.5, of(new Map1(MapOp.QUARTER_NEGATIVE, new Const(-2))));
        // squeeze clamps to [-1, 1] first: 1/2 - 1/24.
        assertEquals(0.5 - 1.0 / 24.0, of(new Map1(MapOp.SQUEEZE, new Const(7))), 1e-15);
        assertEquals(-1.0, of(new Map1(MapOp.SIGNUM, new Const(-0.3))));
        // ZCoord ignores x and y: at (5, 6, -321) it gives -321.
        assertEquals(-321.0, at(new FieldForm.ZCoord(), 5, 6, -321));
    }

    @Test
    void clampAndRangeChoice() {
        assertEquals(1.0, of(new FieldForm.Clamp(new Const(3), -1, 1)));
        assertEquals(-1.0, of(new FieldForm.Clamp(new Const(-3), -1, 1)));
        // The first branch is taken when 0 <= z < 10 and the second otherwise, including below
        // min, as z -1 shows.
        Node in = new FieldForm.RangeChoice(new FieldForm.ZCoord(), 0, 10, new Const(1), new Const(2));
        assertEquals(1.0, at(in, 0, 0, 0), "min is inclusive");
        assertEquals(2.0, at(in, 0, 0, 10), "max is exclusive");
        assertEquals(2.0, at(in, 0, 0, -1));
        // Two thresholds split z into three intervals, hence three nodes; a value equal to a
        // threshold falls in the interval above it, so z 0 picks 2 and z 10 picks 3.
        Node pick = new FieldForm.IntervalSelect(new FieldForm.ZCoord(), new double[] {0, 10},
                new Node[] {new Const(1), new Const(2), new Const(3)});
        assertEquals(1.0, at(pick, 0, 0, -1));
        assertEquals(2.0, at(pick, 0, 0, 0));
        assertEquals(3.0, at(pick, 0, 0, 10));
    }

    @Test
    void yGradientClampsBeyondItsEnds() {
        // Runs linearly from 1 at y 0 to -1 at y 128: y 32 gives 1 - 2 * 32 / 128 = 0.5, and any y
        // outside 0..128 holds the nearer end value.
        Node g = new FieldForm.YGradient(0, 128, 1.0, -1.0);
        assertEquals(1.0, at(g, 3, -50, 3));
        assertEquals(0.0, at(g, 3, 64, 3));
        assertEquals(0.5, at(g, 3, 32, 3));
        assertEquals(-1.0, at(g, 3, 300, 3));
    }

    @Test
    void splineBlendsPointsAndExtendsPastTheEnds() {
        // Points at z -4 and 4 hold 0 and 8 and both slopes are 1, the same as the straight line
        // between them (8 / 8), so inside the range the value is the plain lerp and z 0 gives 4.
        FieldForm.Spline s = new FieldForm.Spline(new FieldForm.ZCoord(), new float[] {-4, 4},
                new FieldForm.SplineValue[] {new FieldForm.SplineConst(0), new FieldForm.SplineConst(8)}, new float[] {1, 1});
        Node n = new FieldForm.SplineNode(s);
        assertEquals(4.0, at(n, 0, 0, 0));
        // k = 0.75: 6 + 0.75 * 0.25 * lerp(0.75, 0, 0)
        assertEquals(6.0, at(n, 0, 0, 2));
        // Outside the points the value extends along the end slope of 1: 8 + (6 - 4) = 10 after
        // the last, 0 + (-6 + 4) = -2 before the first.
        assertEquals(10.0, at(n, 0, 0, 6), "past the last point along its derivative");
        assertEquals(-2.0, at(n, 0, 0, -6), "before the first point along its derivative");
        FieldForm.Spline nested = new FieldForm.Spline(new Const(1), new float[] {0, 2},
                new FieldForm.SplineValue[] {new FieldForm.SplineConst(0), new FieldForm.SplineNested(s)}, new float[] {0, 0});
        // halfway to a nested spline worth 4 at z 0; p = -4, q = 4 cancel at k 0.5.
        assertEquals(2.0, at(new FieldForm.SplineNode(nested), 0, 0, 0));
    }

    @Test
    void interpolatedNodeBlendsTheCellCorners() {
        Node sq = new FieldForm.Interp(new Map1(MapOp.SQUARE, new FieldForm.ZCoord()));
        // corners at z 0 and 4 give 0 and 16.
        assertEquals(8.0, at(sq, 1, 70, 2));
        assertEquals(16.0, at(sq, 1, 70, 4));
    }
}
