package dev.pritavan.worldgen.regionprep;

import java.util.ArrayList;
import java.util.List;

/**
 * An immutable copy of a level's final density function: a pooled node graph and the flattened noise states its
 * noise nodes index into. Built by {@link FieldFormBuilder}, evaluated by {@link FormEval}; it holds no live host
 * object (except inside {@link Extern}), so any thread may evaluate it.
 *
 * @param root the final density function
 * @param noises noise states, indexed by the {@code noiseIndex} of the nodes that sample them
 * @param cellFactorXZ horizontal size of an interpolation cell in blocks ({@code <= 0}: no interpolation)
 * @param cellFactorY vertical size of an interpolation cell in blocks ({@code <= 0}: no interpolation)
 * @param cellAreaY the lowest block y of the cell grid, where the vertical cells start
 */
public record FieldForm(Node root, List<NoiseState> noises, int cellFactorXZ, int cellFactorY, int cellAreaY) {

    public FieldForm {
        noises = List.copyOf(noises);
    }

    /** A node of the density graph. Nodes may be shared by several parents. */
    public sealed interface Node permits Const, Cache2D, FlatCache, Interp, Bin, Map1, ZCoord, Clamp, RangeChoice,
            YGradient, NoiseNode, ShiftNoise, ShiftedNoise, WeirdScaled, SplineNode, Blended, IntervalSelect, Extern {}

    /** Noise ids and their states as the builder assigns them; position i in both lists is the same noise. */
    public static final class NoiseRegistry {
        public final List<String> names = new ArrayList<>();
        public final List<NoiseState> states = new ArrayList<>();
    }

    /**
     * One noise: a normal (double Perlin) noise of two octave samplers, the second read at scaled input, or a
     * single octave sampler ({@code normalNoise} false, {@code second} null) read by old_blended_noise.
     */
    public record NoiseState(String id, boolean normalNoise, PerlinState first, PerlinState second, double valueFactor) {}

    /**
     * An octave sampler: octave i is read at {@code lowestFreq * 2^i} and weighted
     * {@code amplitudes[i] * amplitudeScale / 2^i}; a null permutation table marks an octave that is absent.
     */
    public record PerlinState(double lowestFreq, double amplitudeScale, double[] amplitudes, int[][] permutations,
                              double[] originX, double[] originY, double[] originZ) {}

    /** A constant. */
    public record Const(double value) implements Node {}

    /** Per-column cache in the host; evaluates as its argument. */
    public record Cache2D(Node argument) implements Node {}

    /** The argument read at the column's quart corner, at y 0. */
    public record FlatCache(Node argument) implements Node {}

    /** The argument interpolated across the interpolation cell from its eight corners. */
    public record Interp(Node argument) implements Node {}

    /** Two-argument arithmetic. */
    public record Bin(BinOp op, Node a, Node b) implements Node {}

    public enum BinOp { ADD, MUL, MIN, MAX, DIV }

    /** A one-argument map. */
    public record Map1(MapOp op, Node argument) implements Node {}

    public enum MapOp { RECIPROCAL, ABS, SQUARE, CUBE, HALF_NEGATIVE, QUARTER_NEGATIVE, SQUEEZE, SIGNUM, SIN }

    /** The absolute block z. */
    public record ZCoord() implements Node {}

    public record Clamp(Node input, double min, double max) implements Node {}

    /** {@code whenIn} where {@code minInclusive <= input < maxExclusive}, else {@code whenOut}. */
    public record RangeChoice(Node input, double minInclusive, double maxExclusive, Node whenIn, Node whenOut) implements Node {}

    /** Linear in block y from {@code fromValue} at {@code fromY} to {@code toValue} at {@code toY}, clamped beyond. */
    public record YGradient(int fromY, int toY, double fromValue, double toValue) implements Node {}

    /** A noise read at (x * xzScale, y * yScale, z * xzScale). */
    public record NoiseNode(int noiseIndex, double xzScale, double yScale) implements Node {}

    /** A coordinate shift: the noise read at a quarter of the block coordinates, times 4. */
    public record ShiftNoise(ShiftKind kind, int noiseIndex) implements Node {}

    /** SHIFT_A reads (x, 0, z), SHIFT_B (z, x, 0), SHIFT (x, y, z). */
    public enum ShiftKind { SHIFT_A, SHIFT_B, SHIFT }

    /** A noise read at the block coordinates scaled, plus the three shifts. */
    public record ShiftedNoise(Node shiftX, Node shiftY, Node shiftZ, double xzScale, double yScale, int noiseIndex) implements Node {}

    /** A noise read at coordinates divided by a rarity taken from the input, its magnitude times that rarity. */
    public record WeirdScaled(Node input, int noiseIndex, RarityKind rarity) implements Node {}

    /** TYPE1: the 3-D mapper (rarity 0.75 to 2); TYPE2: the 2-D mapper (rarity 0.5 to 3). */
    public enum RarityKind { TYPE1, TYPE2 }

    public record SplineNode(Spline spline) implements Node {}

    /** A cubic spline over {@code coordinate}: points at {@code locations} with their values and derivatives. */
    public record Spline(Node coordinate, float[] locations, SplineValue[] values, float[] derivatives) {}

    /** A spline point's value: a constant or a nested spline. */
    public sealed interface SplineValue permits SplineConst, SplineNested {}

    public record SplineConst(float value) implements SplineValue {}

    public record SplineNested(Spline spline) implements SplineValue {}

    /**
     * old_blended_noise: three octave samplers (indices into the noise states) and the scales it reads them at.
     */
    public record Blended(int minLimitNoise, int maxLimitNoise, int mainNoise, double xzScale, double yScale,
                          double xzFactor, double yFactor, double smearScaleMultiplier) implements Node {}

    /** {@code functions[i]} where the input lies in the i-th interval the ascending thresholds cut. */
    public record IntervalSelect(Node input, double[] thresholds, Node[] functions) implements Node {}

    /** A node the form cannot copy: the live host function, called at block positions. */
    public record Extern(IntIntIntToDouble fn, String typeId) implements Node {}

    /** A function of a block position. */
    @FunctionalInterface
    public interface IntIntIntToDouble {
        double apply(int x, int y, int z);
    }
}
