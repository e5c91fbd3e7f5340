/*
 * Checks that FieldFormBuilder turns the live final density of class_7138's seeded noise into a
 * FieldForm that FormEval evaluates to the same values. Build must throw Unsupported when given
 * the legacy flag or a tree holding a node whose codec cannot decode. FormSampler must report the
 * host generator's heights, whether it uses the form or hands work back, while bumping its shared
 * counters once per height call. withOddNode builds the failing tree by joining the live tree with
 * a node whose decode always errors.
 */
package dev.pritavan.worldgen.regionprep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import dev.pritavan.core.terrain.CachingTerrainSampler;

import java.util.Map;
import java.util.Random;

import net.minecraft.class_2370;
import net.minecraft.class_2902;
import net.minecraft.class_3754;
import net.minecraft.class_5455;
import net.minecraft.class_5539;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import net.minecraft.class_7138;
import net.minecraft.class_7243;
import net.minecraft.class_7924;

import org.junit.jupiter.api.Test;

class FieldFormBuilderTest {
    private static final long SEED = 8675309L;

    /** The registries a stand-in level has: its noises, and no registered density functions. */
    private static class_5455 registries() {
        return class_5455.of(class_7138.noiseRegistry(), new class_2370<>(class_7924.field_41240));
    }

    @Test
    void formOfTheStandInTerrainEqualsTheLiveDensity() {
        class_6910 live = class_7138.forSeed(SEED).method_42370().finalDensity();
        // The false argument is the non-legacy case; the same call with true throws Unsupported
        // below, and a good build leaves exactly one entry in form.noises().
        FieldForm form = FieldFormBuilder.build(registries(), SEED, false, live, 4, 8, -64);
        assertEquals(1, form.noises().size());
        Random r = new Random(1);
        // Random(1) fixes 300 points with x and z from -1,000,000 to 999,999 and y from -64 to
        // 319, and FormEval must match the live density at each to within 1e-9.
        for (int i = 0; i < 300; i++) {
            int x = r.nextInt(2_000_000) - 1_000_000;
            int y = r.nextInt(384) - 64;
            int z = r.nextInt(2_000_000) - 1_000_000;
            assertEquals(live.method_40464(new class_6910.class_6914(x, y, z)), FormEval.eval(form, x, y, z), 1e-9);
        }
    }

    @Test
    void legacyWorldsAndUnencodableNodesAreRefused() {
        class_6910 live = class_7138.forSeed(SEED).method_42370().finalDensity();
        assertThrows(FieldFormBuilder.Unsupported.class, () -> FieldFormBuilder.build(registries(), SEED, true, live, 4, 8, -64));
        assertThrows(FieldFormBuilder.Unsupported.class, () -> FieldFormBuilder.build(registries(), SEED, false, withOddNode(live), 4, 8, -64));
    }

    @Test
    void heightsComeFromTheFormOrElseFromTheHostGenerator() {
        class_7138 noise = class_7138.forSeed(SEED);
        class_6910 live = noise.method_42370().finalDensity();
        class_5539 limits = new class_5539() {
            @Override public int method_31607() { return -64; }
            @Override public int method_31600() { return 319; }
        };
        // The host generator's ground: its ocean-floor height less one.
        class_3754 generator = new class_3754(null);
        CachingTerrainSampler.HeightSource host = (x, z) ->
                generator.method_16397(x, z, class_2902.class_2903.field_13195, limits, noise) - 1;
        // keptIr and handedBack are shared counters, so their sums are read first and only the
        // increase is asserted, leaving other tests' additions out of it.
        long kept = FormSampler.keptIr.sum();
        long handed = FormSampler.handedBack.sum();
        // fromForm gets a form built from the live tree and must report usesForm; handBack gets
        // one built from the tree with the odd node and must report it does not.
        FormSampler fromForm = new FormSampler(FormSampler.buildForm(registries(), SEED, live, -64), host, limits, null);
        FormSampler handBack = new FormSampler(FormSampler.buildForm(registries(), SEED, withOddNode(live), -64), host, limits, null);
        assertTrue(fromForm.usesForm());
        assertFalse(handBack.usesForm());
        // x runs from -3000 to 3000 in steps of 600, eleven points, with z = x / 3. Both samplers
        // must return exactly the host height at each, and each counter must then have risen by
        // 11.
        for (int x = -3000; x <= 3000; x += 600) {
            double base = host.height(x, x / 3);
            assertEquals(base, fromForm.height(x, x / 3));
            assertEquals(base, handBack.height(x, x / 3));
        }
        assertEquals(kept + 11, FormSampler.keptIr.sum());
        assertEquals(handed + 11, FormSampler.handedBack.sum());
    }

    /** The tree plus a node of a type no codec knows. */
    private static class_6910 withOddNode(class_6910 live) {
        // odd evaluates to 0 and hands itself to the visitor; its codec's encode succeeds with
        // nothing, while decode always returns the error "odd".
        class_6910 odd = new class_6910() {
            @Override public double method_40464(class_6910.class_6912 ctx) { return 0.0; }
            @Override public class_6910 method_40469(class_6910.class_6915 visitor) { return visitor.apply(this); }
            @Override public class_7243<? extends class_6910> method_41062() {
                return new class_7243<>(new MapCodec<class_6910>() {
                    @Override public <T> DataResult<class_6910> decode(DynamicOps<T> ops, Map<String, T> input) {
                        return DataResult.error(() -> "odd");
                    }
                    @Override public <T> DataResult<Void> encode(class_6910 input, DynamicOps<T> ops, Map<String, T> out) {
                        return DataResult.success(null);
                    }
                });
            }
        };
        // Joins live and odd under an Ap2 node named "add", so the returned tree contains a node
        // no codec can decode.
        return new class_6916.Ap2("add", live, odd);
    }
}
