// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import it.unimi.dsi.fastutil.doubles.DoubleList;

/** Double Perlin noise: two octave samplers drawn from one random, the second read at slightly scaled input. */
public class class_5216 {
    private static final double INPUT_FACTOR = 1.0181268882175227;
    private final Octaves first;
    private final Octaves second;
    private final double valueFactor;

    /** Draws both samplers from {@code random}, first then second, each from its own splitter. */
    public static class_5216 create(class_5819 random, class_5216.class_5487 params) {
        return new class_5216(random, params);
    }

    private class_5216(class_5819 random, class_5216.class_5487 params) {
        first = new Octaves(random, params);
        second = new Octaves(random, params);
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        for (int i = 0; i < params.comp_517().size(); i++) {
            if (params.comp_517().getDouble(i) != 0.0) {
                lo = Math.min(lo, i);
                hi = Math.max(hi, i);
            }
        }
        valueFactor = 0.16666666666666666 / (0.1 * (1.0 + 1.0 / (hi - lo + 1)));
    }

    protected class_5216() {
        first = null;
        second = null;
        valueFactor = 0.0;
    }

    /** The noise at a point. */
    public double sample(double x, double y, double z) {
        return (first.sample(x, y, z) + second.sample(x * INPUT_FACTOR, y * INPUT_FACTOR, z * INPUT_FACTOR)) * valueFactor;
    }

    /** Noise parameters: the first octave and the octaves' amplitudes. */
    public record class_5487(int comp_516, DoubleList comp_517) {
    }

    /** Octaves of gradient noise; octave i at frequency 2^(firstOctave + i), each drawn from a stream named after it. */
    private static final class Octaves {
        private final double lowestFreq;
        private final double lowestWeight;
        private final double[] amplitudes;
        private final Octave[] octaves;

        Octaves(class_5819 random, class_5216.class_5487 params) {
            class_6574 splitter = random.method_38421();
            amplitudes = params.comp_517().toDoubleArray();
            octaves = new Octave[amplitudes.length];
            for (int i = 0; i < amplitudes.length; i++) {
                if (amplitudes[i] != 0.0) {
                    octaves[i] = new Octave(splitter.method_38995("octave_" + (params.comp_516() + i)));
                }
            }
            lowestFreq = Math.pow(2.0, params.comp_516());
            lowestWeight = Math.pow(2.0, amplitudes.length - 1) / (Math.pow(2.0, amplitudes.length) - 1.0);
        }

        double sample(double x, double y, double z) {
            double sum = 0.0;
            double freq = lowestFreq;
            double weight = lowestWeight;
            for (int i = 0; i < octaves.length; i++) {
                if (octaves[i] != null) {
                    sum += amplitudes[i] * octaves[i].sample(wrap(x * freq), wrap(y * freq), wrap(z * freq)) * weight;
                }
                freq *= 2.0;
                weight /= 2.0;
            }
            return sum;
        }

        private static double wrap(double d) {
            return d - (long) Math.floor(d / 3.3554432E7 + 0.5) * 3.3554432E7;
        }
    }

    /** One octave: an origin and a shuffled 256-entry table. */
    private static final class Octave {
        private static final int[][] GRADIENTS = {
                {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1}, {1, 0, -1}, {-1, 0, -1},
                {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}, {1, 1, 0}, {0, -1, 1}, {-1, 1, 0}, {0, -1, -1}};
        private final double ox;
        private final double oy;
        private final double oz;
        private final int[] table = new int[256];

        Octave(class_5819 random) {
            ox = random.method_43058() * 256.0;
            oy = random.method_43058() * 256.0;
            oz = random.method_43058() * 256.0;
            for (int i = 0; i < 256; i++) table[i] = i;
            for (int i = 0; i < 256; i++) {
                int j = random.method_43048(256 - i);
                int t = table[i];
                table[i] = table[i + j];
                table[i + j] = t;
            }
        }

        double sample(double x, double y, double z) {
            double dx = x + ox;
            double dy = y + oy;
            double dz = z + oz;
            int gx = (int) Math.floor(dx);
            int gy = (int) Math.floor(dy);
            int gz = (int) Math.floor(dz);
            double fx = dx - gx;
            double fy = dy - gy;
            double fz = dz - gz;
            int a = p(gx);
            int b = p(gx + 1);
            int aa = p(a + gy);
            int ab = p(a + gy + 1);
            int ba = p(b + gy);
            int bb = p(b + gy + 1);
            double sx = smooth(fx);
            double sy = smooth(fy);
            double sz = smooth(fz);
            double z0 = lerp(sy, lerp(sx, grad(p(aa + gz), fx, fy, fz), grad(p(ba + gz), fx - 1.0, fy, fz)),
                    lerp(sx, grad(p(ab + gz), fx, fy - 1.0, fz), grad(p(bb + gz), fx - 1.0, fy - 1.0, fz)));
            double z1 = lerp(sy, lerp(sx, grad(p(aa + gz + 1), fx, fy, fz - 1.0), grad(p(ba + gz + 1), fx - 1.0, fy, fz - 1.0)),
                    lerp(sx, grad(p(ab + gz + 1), fx, fy - 1.0, fz - 1.0), grad(p(bb + gz + 1), fx - 1.0, fy - 1.0, fz - 1.0)));
            return lerp(sz, z0, z1);
        }

        private int p(int i) {
            return table[i & 255] & 255;
        }

        private static double grad(int hash, double x, double y, double z) {
            int[] g = GRADIENTS[hash & 15];
            return g[0] * x + g[1] * y + g[2] * z;
        }

        private static double smooth(double t) {
            return t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
        }

        private static double lerp(double t, double a, double b) {
            return a + t * (b - a);
        }
    }
}
