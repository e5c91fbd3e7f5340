/*
 * Computes density values of a FieldForm tree at integer block positions by recursing through its
 * nodes, and samples the form's noise states with layered gradient noise. node dispatches on each
 * node type and passes the same position and atCorner flag to its children. Interpolating nodes
 * call node again at cell corners with atCorner set, which stops nested interpolation from
 * expanding again. Noise reads go through sample, which sums octaves via perlin and octave, while
 * the blended node drives octave directly with its own scaling and y smearing. All state comes
 * from the form passed in; the class keeps only constant tables.
 */
package dev.pritavan.worldgen.regionprep;

/**
 * Evaluates a {@link FieldForm} at block positions, node by node as the host's density-function types compute, and
 * samples its noise states as the host's normal noise does. Stateless, so any thread may call it.
 */
public final class FormEval {
    /** Input scale of a normal noise's second octave sampler. */
    private static final double INPUT_FACTOR = 1.0181268882175227;
    /** Period the octave inputs are wrapped to, so far coordinates keep their precision. */
    private static final double ROUND_OFF = 3.3554432E7;
    /**
     * Looked up by grad with the low four bits of a permutation hash; the row's three integers are
     * dotted with the offset from the lattice corner.
     */
    private static final int[][] GRADIENTS = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
            {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1}, {-1, 1, 0}, {0, -1, -1}};

    /**
     * Only static methods; no instances.
     */
    private FormEval() {}

    /** The value of one noise state at a point: both octave samplers, the second at scaled input, times the value factor. */
    public static double sample(FieldForm.NoiseState state, double x, double y, double z) {
        // The first sampler is always read; a null second sampler leaves only the first sampler's
        // value before the factor.
        double v = perlin(state.first(), x, y, z);
        if (state.second() != null) {
            v += perlin(state.second(), x * INPUT_FACTOR, y * INPUT_FACTOR, z * INPUT_FACTOR);
        }
        // The factor scales the summed pair: with factor 0.5 and sampler sums 0.4 and -0.2 the
        // result is 0.1.
        return v * state.valueFactor();
    }

    /** The form's root at block (x, y, z), interpolated nodes taken across their cell. */
    public static double eval(FieldForm form, int x, int y, int z) {
        // Starts off any cell corner, so Interp nodes under the root blend their eight corners.
        return node(form, form.root(), x, y, z, false);
    }

    /**
     * One node at a block position. {@code atCorner} is set while filling a cell's corners, where an interpolated
     * node equals its argument.
     */
    static double node(FieldForm form, FieldForm.Node n, int x, int y, int z, boolean atCorner) {
        // Each branch handles one node type; children get the same position and atCorner flag
        // unless the branch changes them.
        if (n instanceof FieldForm.Const c) return c.value();
        if (n instanceof FieldForm.Bin b) {
            double a = node(form, b.a(), x, y, z, atCorner);
            // As the host: a zero first factor skips the second.
            if (b.op() == FieldForm.BinOp.MUL && a == 0.0) return 0.0;
            // Evaluated only after the MUL shortcut, so a skipped second factor never reads its
            // noise; DIV by a zero v follows double arithmetic and gives an infinity or NaN.
            double v = node(form, b.b(), x, y, z, atCorner);
            return switch (b.op()) {
                case ADD -> a + v;
                case MUL -> a * v;
                case MIN -> Math.min(a, v);
                case MAX -> Math.max(a, v);
                case DIV -> a / v;
            };
        }
        if (n instanceof FieldForm.Map1 m) return map(m.op(), node(form, m.argument(), x, y, z, atCorner));
        if (n instanceof FieldForm.YGradient g) {
            // t is y's fraction of the span from fromY to toY: fromY 0, toY 100 and y 25 give t
            // 0.25; outside the span the nearer end value is held.
            double t = (y - (double) g.fromY()) / ((double) g.toY() - g.fromY());
            return t < 0.0 ? g.fromValue() : t > 1.0 ? g.toValue() : lerp(t, g.fromValue(), g.toValue());
        }
        if (n instanceof FieldForm.NoiseNode nn) {
            // Coordinates are scaled before sampling, x and z by one factor and y by its own.
            return sample(noise(form, nn.noiseIndex()), x * nn.xzScale(), y * nn.yScale(), z * nn.xzScale());
        }
        if (n instanceof FieldForm.ShiftNoise s) {
            FieldForm.NoiseState st = noise(form, s.noiseIndex());
            return switch (s.kind()) {
                // Each kind samples a quarter-scale position and multiplies by 4; SHIFT_A and
                // SHIFT_B set one axis to 0, and SHIFT_B also rotates the axes, so block (8, y, 4)
                // is read at (1, 2, 0).
                case SHIFT_A -> sample(st, x * 0.25, 0.0, z * 0.25) * 4.0;
                case SHIFT_B -> sample(st, z * 0.25, x * 0.25, 0.0) * 4.0;
                case SHIFT -> sample(st, x * 0.25, y * 0.25, z * 0.25) * 4.0;
            };
        }
        if (n instanceof FieldForm.ShiftedNoise s) {
            // The three shift children are evaluated at the same block and added to the scaled
            // coordinates before the noise is read.
            double sx = x * s.xzScale() + node(form, s.shiftX(), x, y, z, atCorner);
            double sy = y * s.yScale() + node(form, s.shiftY(), x, y, z, atCorner);
            double sz = z * s.xzScale() + node(form, s.shiftZ(), x, y, z, atCorner);
            return sample(noise(form, s.noiseIndex()), sx, sy, sz);
        }
        if (n instanceof FieldForm.Clamp c) {
            return Math.max(c.min(), Math.min(c.max(), node(form, c.input(), x, y, z, atCorner)));
        }
        if (n instanceof FieldForm.RangeChoice r) {
            double in = node(form, r.input(), x, y, z, atCorner);
            // The range is half-open, so an input equal to maxExclusive takes whenOut; only the
            // chosen branch is evaluated.
            return node(form, in >= r.minInclusive() && in < r.maxExclusive() ? r.whenIn() : r.whenOut(), x, y, z, atCorner);
        }
        if (n instanceof FieldForm.SplineNode s) return spline(form, s.spline(), x, y, z, atCorner);
        // No caching is done here; the argument is evaluated at the same block.
        if (n instanceof FieldForm.Cache2D c) return node(form, c.argument(), x, y, z, atCorner);
        // Read at the quart corner of the column, at y 0.
        if (n instanceof FieldForm.FlatCache f) return node(form, f.argument(), x & ~3, 0, z & ~3, atCorner);
        if (n instanceof FieldForm.Interp i) return interpolate(form, i.argument(), x, y, z, atCorner);
        if (n instanceof FieldForm.WeirdScaled w) {
            double in = node(form, w.input(), x, y, z, atCorner);
            // Rarity is a step function of the input; with TYPE1 an input of 0.2 gives 1.5, so the
            // noise is read at coordinates divided by 1.5 and its absolute value is multiplied by
            // 1.5.
            double rarity = w.rarity() == FieldForm.RarityKind.TYPE1
                    ? (in < -0.5 ? 0.75 : in < 0.0 ? 1.0 : in < 0.5 ? 1.5 : 2.0)
                    : (in < -0.75 ? 0.5 : in < -0.5 ? 0.75 : in < 0.5 ? 1.0 : in < 0.75 ? 2.0 : 3.0);
            return rarity * Math.abs(sample(noise(form, w.noiseIndex()), x / rarity, y / rarity, z / rarity));
        }
        if (n instanceof FieldForm.ZCoord) return z;
        if (n instanceof FieldForm.IntervalSelect s) {
            double in = node(form, s.input(), x, y, z, atCorner);
            // Finds the first threshold above the input: thresholds {0, 1} and input 0.5 stop at i
            // = 1, and an input at or above the last threshold takes the function after it, so
            // functions holds one more entry than thresholds.
            int i = 0;
            while (i < s.thresholds().length && in >= s.thresholds()[i]) i++;
            return node(form, s.functions()[i], x, y, z, atCorner);
        }
        // The blended node reads its own three noises and does not take atCorner.
        if (n instanceof FieldForm.Blended b) return blended(form, b, x, y, z);
        // An external function receives the block position directly.
        if (n instanceof FieldForm.Extern e) return e.fn().apply(x, y, z);
        // Reached only by a node type with no branch above.
        throw new IllegalStateException("unknown node " + n);
    }

    private static FieldForm.NoiseState noise(FieldForm form, int index) {
        // Noise nodes hold an index into the form's noise list.
        return form.noises().get(index);
    }

    private static double map(FieldForm.MapOp op, double d) {
        return switch (op) {
            case RECIPROCAL -> 1.0 / d;
            case ABS -> Math.abs(d);
            case SQUARE -> d * d;
            case CUBE -> d * d * d;
            // Positive values pass unchanged; negative values are halved.
            case HALF_NEGATIVE -> d > 0.0 ? d : d * 0.5;
            case QUARTER_NEGATIVE -> d > 0.0 ? d : d * 0.25;
            case SQUEEZE -> {
                // The input is clamped to [-1, 1] first, so the result stays within [-11/24,
                // 11/24]; an input of 2 gives 1/2 - 1/24.
                double e = Math.max(-1.0, Math.min(1.0, d));
                yield e / 2.0 - e * e * e / 24.0;
            }
            case SIGNUM -> Math.signum(d);
            case SIN -> Math.sin(d);
        };
    }

    /** The argument at the eight corners of the cell holding (x, y, z), blended in y, then x, then z. */
    private static double interpolate(FieldForm form, FieldForm.Node arg, int x, int y, int z, boolean atCorner) {
        int w = form.cellFactorXZ();
        int h = form.cellFactorY();
        // At a corner, or when the form has no cell size, the argument is read at the block
        // itself.
        if (atCorner || w <= 0 || h <= 0) return node(form, arg, x, y, z, atCorner);
        // floorDiv keeps negative blocks in the right cell: with w 4, x -1 gives x0 -4 and fx
        // 0.75.
        int x0 = Math.floorDiv(x, w) * w;
        int z0 = Math.floorDiv(z, w) * w;
        // Vertical cells are aligned to cellAreaY rather than 0: with h 8 and cellAreaY -64, y 70
        // gives y0 64 and fy 0.75.
        int y0 = Math.floorDiv(y - form.cellAreaY(), h) * h + form.cellAreaY();
        double fx = (double) (x - x0) / w;
        double fy = (double) (y - y0) / h;
        double fz = (double) (z - z0) / w;
        double[] xz = new double[4];
        // Bit 0 of c picks the x side and bit 1 the z side, so xz holds (x0,z0), (x0+w,z0),
        // (x0,z0+w), (x0+w,z0+w), each already blended in y.
        for (int c = 0; c < 4; c++) {
            int cx = x0 + ((c & 1) == 0 ? 0 : w);
            int cz = z0 + ((c & 2) == 0 ? 0 : w);
            // Corners are read with atCorner true, so nested Interp nodes return their argument
            // instead of interpolating again.
            xz[c] = lerp(fy, node(form, arg, cx, y0, cz, true), node(form, arg, cx, y0 + h, cz, true));
        }
        // The x blends pair corners that share a z; z then blends those two results.
        return lerp(fz, lerp(fx, xz[0], xz[1]), lerp(fx, xz[2], xz[3]));
    }

    /** A cubic spline point-set at its coordinate, in float as the host computes it. */
    private static float spline(FieldForm form, FieldForm.Spline s, int x, int y, int z, boolean atCorner) {
        // The coordinate is narrowed to float before the segment search.
        float point = (float) node(form, s.coordinate(), x, y, z, atCorner);
        float[] loc = s.locations();
        int i = 0;
        while (i < loc.length && !(point < loc[i])) i++;
        i--;
        int last = loc.length - 1;
        // Points before the first location, or at or past the last, extend linearly from that
        // end's value with that end's derivative.
        if (i < 0) return extend(point, loc, splineValue(form, s.values()[0], x, y, z, atCorner), s.derivatives(), 0);
        if (i == last) return extend(point, loc, splineValue(form, s.values()[last], x, y, z, atCorner), s.derivatives(), last);
        float loc0 = loc[i];
        float loc1 = loc[i + 1];
        // t is the point's fraction of the segment: locations 0 and 2 with point 0.5 give t 0.25.
        float t = (point - loc0) / (loc1 - loc0);
        float slope0 = s.derivatives()[i];
        float slope1 = s.derivatives()[i + 1];
        float value0 = splineValue(form, s.values()[i], x, y, z, atCorner);
        float value1 = splineValue(form, s.values()[i + 1], x, y, z, atCorner);
        // p and q are the gaps between each end slope and the segment's straight slope, times its
        // width; the cubic term t(1-t)(...) is zero at t 0 and 1, so the curve meets value0 and
        // value1 exactly.
        float p = slope0 * (loc1 - loc0) - (value1 - value0);
        float q = -slope1 * (loc1 - loc0) + (value1 - value0);
        return (value0 + t * (value1 - value0)) + t * (1.0F - t) * (p + t * (q - p));
    }

    private static float extend(float point, float[] loc, float value, float[] derivatives, int i) {
        float d = derivatives[i];
        // A zero derivative holds the end value; otherwise the line continues: value 2, derivative
        // 0.5 and a point 4 past the end give 4.
        return d == 0.0F ? value : value + d * (point - loc[i]);
    }

    private static float splineValue(FieldForm form, FieldForm.SplineValue v, int x, int y, int z, boolean atCorner) {
        if (v instanceof FieldForm.SplineConst c) return c.value();
        // Any value that is not a constant is cast to a nested spline and evaluated at the same
        // block.
        return spline(form, ((FieldForm.SplineNested) v).spline(), x, y, z, atCorner);
    }

    /** old_blended_noise: the main noise picks between the two limit noises. */
    private static double blended(FieldForm form, FieldForm.Blended b, int x, int y, int z) {
        FieldForm.PerlinState minLimit = noise(form, b.minLimitNoise()).first();
        FieldForm.PerlinState maxLimit = noise(form, b.maxLimitNoise()).first();
        FieldForm.PerlinState main = noise(form, b.mainNoise()).first();
        double scaledX = x * b.xzScale();
        double scaledY = y * b.yScale();
        double scaledZ = z * b.xzScale();
        // The main noise reads the scaled coordinates divided by its factors; the limit noises
        // read the scaled coordinates as they are.
        double mainX = scaledX / b.xzFactor();
        double mainY = scaledY / b.yFactor();
        double mainZ = scaledZ / b.xzFactor();
        double limitSmear = b.yScale() * b.smearScaleMultiplier();
        // Smear is the y quantum handed to octave; for the main noise it is divided by yFactor
        // like its y coordinate.
        double mainSmear = limitSmear / b.yFactor();
        double minSum = 0.0;
        double maxSum = 0.0;
        double mainSum = 0.0;
        double scale = 1.0;
        // Up to 8 main octaves from the highest index down, each at half the previous scale and
        // weighted by 1/scale; missing or out-of-range octaves are skipped.
        for (int p = 0; p < 8; p++) {
            int oct = main.permutations().length - 1 - p;
            if (oct >= 0 && main.permutations()[oct] != null) {
                mainSum += octave(main, oct, wrap(mainX * scale), wrap(mainY * scale), wrap(mainZ * scale), mainSmear * scale, mainY * scale) / scale;
            }
            scale /= 2.0;
        }
        // Maps the main sum to a blend weight: a sum of 0 gives 0.5, 10 gives 1 and -10 gives 0.
        double blend = (mainSum / 10.0 + 1.0) / 2.0;
        // At either end only one limit noise is needed, so the loop below skips the other.
        boolean onlyMax = blend >= 1.0;
        boolean onlyMin = blend <= 0.0;
        scale = 1.0;
        // Up to 16 octaves of each limit noise, from its highest index down at halving scale.
        for (int r = 0; r < 16; r++) {
            double limitX = wrap(scaledX * scale);
            double limitY = wrap(scaledY * scale);
            double limitZ = wrap(scaledZ * scale);
            double limitSmearAt = limitSmear * scale;
            int minOct = minLimit.permutations().length - 1 - r;
            if (!onlyMax && minOct >= 0 && minLimit.permutations()[minOct] != null) {
                minSum += octave(minLimit, minOct, limitX, limitY, limitZ, limitSmearAt, scaledY * scale) / scale;
            }
            int maxOct = maxLimit.permutations().length - 1 - r;
            if (!onlyMin && maxOct >= 0 && maxLimit.permutations()[maxOct] != null) {
                maxSum += octave(maxLimit, maxOct, limitX, limitY, limitZ, limitSmearAt, scaledY * scale) / scale;
            }
            scale /= 2.0;
        }
        double lo = minSum / 512.0;
        double hi = maxSum / 512.0;
        // Below 0 or above 1 the blend takes one limit outright; between them it mixes the two.
        double mixed = blend < 0.0 ? lo : blend > 1.0 ? hi : lerp(blend, lo, hi);
        // The limit sums are divided by 512, then the mix by 128.
        return mixed / 128.0;
    }

    /** An octave sampler at a point: each present octave at doubling frequency and halving weight. */
    private static double perlin(FieldForm.PerlinState s, double x, double y, double z) {
        double sum = 0.0;
        double freq = s.lowestFreq();
        double weight = s.amplitudeScale();
        int[][] perms = s.permutations();
        // Octave i samples at lowestFreq times 2^i with weight amplitudeScale over 2^i times its
        // own amplitude; null entries still advance frequency and weight.
        for (int i = 0; i < perms.length; i++) {
            if (perms[i] != null) {
                // A smear of 0 leaves y unquantized.
                double v = octave(s, i, wrap(x * freq), wrap(y * freq), wrap(z * freq), 0.0, 0.0);
                sum += s.amplitudes()[i] * v * weight;
            }
            freq *= 2.0;
            weight /= 2.0;
        }
        return sum;
    }

    private static double wrap(double d) {
        // Subtracts the nearest multiple of ROUND_OFF: 1.5 periods becomes -0.5 periods, and
        // values within half a period of 0 pass unchanged.
        return d - (double) (long) Math.floor(d / ROUND_OFF + 0.5) * ROUND_OFF;
    }

    /** One octave's gradient noise at a point offset by its origin; yScale/yMax quantize y as the host's smear does. */
    private static double octave(FieldForm.PerlinState s, int i, double x, double y, double z, double yScale, double yMax) {
        int[] p = s.permutations()[i];
        // Each octave's own origin offset is added before the lattice cell is found.
        double dx = x + s.originX()[i];
        double dy = y + s.originY()[i];
        double dz = z + s.originZ()[i];
        int gx = (int) Math.floor(dx);
        int gy = (int) Math.floor(dy);
        int gz = (int) Math.floor(dz);
        double fx = dx - gx;
        double fy = dy - gy;
        double fz = dz - gz;
        double snap = 0.0;
        if (yScale != 0.0) {
            // The limit is yMax when it lies in [0, fy) and fy otherwise; y is then reduced by the
            // largest multiple of yScale not above that limit.
            double lim = yMax >= 0.0 && yMax < fy ? yMax : fy;
            snap = Math.floor(lim / yScale + 1.0E-7F) * yScale;
        }
        double wy = fy - snap;
        // Chained permutation lookups hash each lattice corner: x gives a and b, adding y gives
        // four xy hashes, and adding z picks a gradient for each of the eight corners.
        int a = perm(p, gx);
        int b = perm(p, gx + 1);
        int aa = perm(p, a + gy);
        int ab = perm(p, a + gy + 1);
        int ba = perm(p, b + gy);
        int bb = perm(p, b + gy + 1);
        // Each corner's gradient is dotted with the offset from that corner, hence the -1.0 on
        // axes where the corner is on the far side.
        double c000 = grad(perm(p, aa + gz), fx, wy, fz);
        double c100 = grad(perm(p, ba + gz), fx - 1.0, wy, fz);
        double c010 = grad(perm(p, ab + gz), fx, wy - 1.0, fz);
        double c110 = grad(perm(p, bb + gz), fx - 1.0, wy - 1.0, fz);
        double c001 = grad(perm(p, aa + gz + 1), fx, wy, fz - 1.0);
        double c101 = grad(perm(p, ba + gz + 1), fx - 1.0, wy, fz - 1.0);
        double c011 = grad(perm(p, ab + gz + 1), fx, wy - 1.0, fz - 1.0);
        double c111 = grad(perm(p, bb + gz + 1), fx - 1.0, wy - 1.0, fz - 1.0);
        double sx = smooth(fx);
        // The fade uses the unsnapped fy while the gradients used wy, so smearing changes the
        // corner values but not the blend weights.
        double sy = smooth(fy);
        double sz = smooth(fz);
        // Trilinear blend with faded weights: x first, then y, then z.
        return lerp(sz,
                lerp(sy, lerp(sx, c000, c100), lerp(sx, c010, c110)),
                lerp(sy, lerp(sx, c001, c101), lerp(sx, c011, c111)));
    }

    private static int perm(int[] p, int i) {
        // Index and result are both masked to 0..255, so negative lattice coordinates wrap and a
        // permutation array needs at least 256 entries.
        return p[i & 255] & 255;
    }

    private static double grad(int hash, double x, double y, double z) {
        // Only the low four bits choose the gradient row.
        int[] g = GRADIENTS[hash & 15];
        return g[0] * x + g[1] * y + g[2] * z;
    }

    private static double smooth(double t) {
        // 6t^5 - 15t^4 + 10t^3 gives 0 at 0, 0.5 at 0.5 and 1 at 1, with zero first and second
        // derivatives at both ends.
        return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
    }

    private static double lerp(double t, double a, double b) {
        return a + t * (b - a);
    }
}
