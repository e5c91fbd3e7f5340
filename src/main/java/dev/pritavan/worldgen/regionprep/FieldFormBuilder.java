package dev.pritavan.worldgen.regionprep;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import dev.pritavan.Constants;

import it.unimi.dsi.fastutil.doubles.DoubleList;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5216;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_6574;
import net.minecraft.class_6677;
import net.minecraft.class_6903;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * <p>
 * Translates a live density-function tree into an immutable {@link FieldForm}: a pooled node graph and the
 * flattened noise-state arrays.
 * </p>
 * <p>
 * The tree is encoded to JSON through the density-function codec, so registry references can be resolved and
 * shared, and every noise gets a state that reproduces the world seed's random streams.
 * </p>
 */
public final class FieldFormBuilder {
    /** Diagnostic: JSON of the last root and its references, kept when {@code pritavan.prepdiag} is set. */
    public static volatile String lastDebugJson;
    /** Diagnostic: census of the density-function {@code type}s the last build encountered. */
    public static volatile String lastTypeCensus;

    // Inputs.
    private final class_5455 registry;
    private final class_6574 randomSource;

    // Builder state: shared across recursion.
    private final JsonObject refs = new JsonObject();
    /** Parsed-node memos, keyed by reference id and by JSON text. */
    private final Map<String, FieldForm.Node> nodesByName = new HashMap<>();
    private final Map<String, FieldForm.Node> nodesByJson = new HashMap<>();
    private final Map<String, Integer> noiseIndices = new HashMap<>(); // noise id -> index
    /** Diagnostic: census of the density-function {@code type}s the build encountered. */
    final Map<String, Integer> typeCensus = new TreeMap<>();

    // Noise output: accumulated as we assign indices.
    private final FieldForm.NoiseRegistry noiseRegistry = new FieldForm.NoiseRegistry();

    /** Registry-aware JSON ops used to encode density functions through {@code DensityFunction.CODEC}. */
    private final class_6903<JsonElement> ops;
    /** The live root, walked to find live nodes of a given type. */
    private class_6910 root;
    /** Density-function type codec -> registered type id. */
    private IdentityHashMap<Object, String> registryNames;

    /** Parsed splines keyed by their JSON text. */
    private final Map<String, FieldForm.Spline> splineCache = new HashMap<>();
    /** Noise id -> the live noise holder found in the tree, used to check how that noise was seeded. */
    private final Map<String, class_6910.class_7270> seededNoises = new HashMap<>();
    // Varied stress points; a state must land within 1e-9 of the reference at every one of them to be accepted.
    private static final double[][] probePoints = {{0.13, 7.5, -911.2}, {5001.7, -33.0, 12.9}, {-77.3, 120.0, 77.3}, {123456.0, 0.0, -654321.0}};

    private FieldFormBuilder(class_5455 registry, long worldSeed) {
        this.registry = registry;
        ops = class_6903.method_46632(JsonOps.INSTANCE, registry);
        this.randomSource = new class_6677(worldSeed).method_38421();
    }

    public static FieldForm build(class_5455 registry, long worldSeed, boolean legacyRandomSource, class_6910 creationRoot, int cellFactorXZ, int cellFactorY, int cellAreaY) {
        // Only the non-legacy seeding scheme is reproduced, so legacy worlds are rejected before
        // any work.
        if (legacyRandomSource) throw new Unsupported("legacy random source world");
        FieldFormBuilder b = new FieldFormBuilder(registry, worldSeed);
        // Set before buildNode, because an unrecognized type makes buildExternal walk this root to
        // find live candidates.
        b.root = creationRoot;
        // Must run before the tree is parsed, because noiseIndex looks up seededNoises to decide
        // whether a noise's self-seeded state needs the candidate-id fallback.
        b.collectSeededNoises(creationRoot);
        JsonElement rootJson = b.encodeTree(creationRoot, "root");
        FieldForm.Node rootNode = b.buildNode(rootJson);
        if (Boolean.getBoolean("pritavan.prepdiag")) {
            JsonObject dbg = new JsonObject();
            dbg.add("root", rootJson);
            dbg.add("refs", b.refs);
            lastDebugJson = dbg.toString();
        }
        // Set on every build, unlike lastDebugJson, which needs the prepdiag property.
        lastTypeCensus = b.typeCensus.toString();

        // Noise nodes hold indices into this list, so it must not be reordered after building.
        return new FieldForm(rootNode, b.noiseRegistry.states, cellFactorXZ, cellFactorY, cellAreaY);
    }

    /**
     * Unwraps c2me compiled density-function wrappers back to the original tree through their
     * {@code getFallback} method, so it can be re-encoded.
     *
     * <p>Matched by class name, so nothing from c2me has to be linked when it is absent.</p>
     */
    static class_6910 unwrapFallback(class_6910 df) {
        // The bound just stops a wrapper cycle from looping forever.
        class_6910 cur = df;
        for (int d = 0; d < 8 && cur != null; d++) {
            Class<?> c = cur.getClass();
            // Anything outside this package is returned as the unwrapped node.
            if (!c.getName().startsWith("com.ishland.c2me.opts.dfc.")) {
                return cur;
            }
            class_6910 fallback = null;
            try {
                // Look up getFallback along the superclass chain.
                for (Class<?> kc = c; kc != null && fallback == null; kc = kc.getSuperclass()) {
                    try {
                        Method m = kc.getDeclaredMethod("getFallback"); m.setAccessible(true); fallback = (class_6910) m.invoke(cur);
                    } catch (NoSuchMethodException ignored) { /* try the next superclass */ }
                }
            } catch (Throwable t) {
                // Diverge LOUDLY rather than silently encode the compiled tree.
                throw new Unsupported("compiled density function " + c.getName() + " not readable: " + t);
            }
            // A fallback that is missing or points back at the same wrapper cannot lead to the
            // original tree.
            if (fallback == null || fallback == cur) {
                throw new Unsupported("compiled density function " + c.getName() + " kept no original tree");
            }
            cur = fallback;
        }
        return cur;
    }

    /**
     * Steps through inline registry-entry holders and c2me wrappers to the node beneath. A holder that points at a
     * registered entry is kept as it is, so it encodes as a reference.
     */
    private static class_6910 unwrapWrappers(class_6910 df) {
        // Nesting depth is small; the bound just stops a wrapper->base cycle from looping.
        class_6910 cur = df;
        for (int d = 0; d < 16 && cur != null; d++) {
            if (cur instanceof class_6916.class_7051 w) {
                var h = w.comp_468();
                // A registered entry stays a holder so encodeTree emits an id reference that buildNode resolves
                // once and shares, instead of inlining the whole subtree at every use.
                if (h.method_40230().isPresent()) return cur;
                // A direct (inline) holder: descend to the function it holds.
                var nxt = h.comp_349();
                // A holder that returns itself would loop, so it is kept as is.
                if (nxt == cur) return cur;
                cur = nxt;
                continue;
            }
            // c2me wrapper: unwrap its fallback so the original tree re-encodes.
            if (cur.getClass().getName().startsWith("com.ishland.c2me.opts.dfc.")) {
                cur = unwrapFallback(cur);
                continue;
            }
            return cur;
        }
        return cur;
    }

    /** Encodes a live tree node to JSON via {@code DensityFunction.CODEC}, after unwrapping c2me wrappers and inline holders. */
    private JsonElement encodeTree(class_6910 df, String what) {
        // unwrapFallback clears a wrapper at the top, and the mapping then applies unwrapWrappers
        // to every node, so nested wrappers are cleared too.
        class_6910 enc = unwrapFallback(df).method_40469(FieldFormBuilder::unwrapWrappers);
        DataResult<JsonElement> r = class_6910.field_37059.encodeStart(ops, enc);
        return r.result().orElseThrow(() -> new Unsupported(what + " did not encode: " + r.error().map(Object::toString).orElse("?")));
    }

    private FieldForm.Node buildNode(JsonElement element) {
        if (element.isJsonPrimitive()) {
            JsonPrimitive prim = element.getAsJsonPrimitive();
            if (prim.isNumber()) {
                return new FieldForm.Const(prim.getAsDouble());
            }
            String refId = prim.getAsString();
            // A reference id always maps to the same node.
            FieldForm.Node cachedRef = nodesByName.get(refId);
            // Cached only after the referenced subtree is fully built, so the first use pays for
            // encoding and parsing.
            if (cachedRef != null) return cachedRef;
            class_2378<class_6910> dfReg = registry.method_30530(class_7924.field_41240);
            class_2960 refLocation = class_2960.method_12829(refId);
            // An unparseable id gives a null location and falls through to the same error as an
            // unknown id.
            class_6910 df = refLocation == null ? null : dfReg.method_63535(refLocation);
            if (df == null) {
                throw new Unsupported("unresolvable density function reference: " + refId);
            }
            // Re-encode the registered function to its JSON, record it in `refs`, and parse it. Going through
            // encodeTree also unwraps any c2me wrapper around the registered function.
            JsonElement refElement = encodeTree(df, "reference " + refId);
            // Kept only for the prepdiag dump.
            refs.add(refId, refElement);
            FieldForm.Node built = buildNode(refElement);
            nodesByName.put(refId, built);
            return built;
        } else {
            JsonObject obj = element.getAsJsonObject();
            // The serialized JSON is the memo key, so identical subtrees become one shared node.
            // The census below therefore counts distinct objects, not uses.
            String key = obj.toString();
            FieldForm.Node cached = nodesByJson.get(key);
            if (cached != null) return cached;
            String stype = obj.get("type").getAsString();
            typeCensus.merge(stype, 1, Integer::sum);
            // Vanilla types are matched by their short name. Namespaced mod types keep their full
            // id, which is why cases like "tectonic:invert" are written in full. An unprefixed
            // type string matches the same short cases.
            String shortType = stype.startsWith("minecraft:") ? stype.substring("minecraft:".length()) : stype;

            FieldForm.Node constructed;
            switch (shortType) {
                case "constant" -> constructed = new FieldForm.Const(obj.get("argument").getAsDouble());
                // A marker: evaluates exactly as its wrapped argument.
                case "blend_density", "cache_once", "cache_all_in_cell" -> constructed = buildNode(obj.get("argument"));
                // blend_alpha reads as 1, blend_offset as 0.
                case "blend_alpha" -> constructed = new FieldForm.Const(1.0);
                case "blend_offset" -> constructed = new FieldForm.Const(0.0);
                // The beardifier contributes nothing here.
                case "beardifier" -> constructed = new FieldForm.Const(0.0);
                case "cache_2d" -> constructed = new FieldForm.Cache2D(buildNode(obj.get("argument")));
                case "flat_cache" -> constructed = new FieldForm.FlatCache(buildNode(obj.get("argument")));
                case "interval_select" -> constructed = buildIntervalSelect(obj);
                case "interpolated" -> constructed = new FieldForm.Interp(buildNode(obj.get("argument")));

                // Fixed-form nodes -----------------------------------------------------------
                case "add", "mul", "min", "max" -> {
                    FieldForm.BinOp op = switch (shortType) {
                        case "add" -> FieldForm.BinOp.ADD;
                        case "mul" -> FieldForm.BinOp.MUL;
                        case "min" -> FieldForm.BinOp.MIN;
                        default -> FieldForm.BinOp.MAX;
                    };
                    constructed = new FieldForm.Bin(op, buildNode(obj.get("argument1")), buildNode(obj.get("argument2")));
                }
                case "tectonic:invert" -> constructed = new FieldForm.Map1(FieldForm.MapOp.RECIPROCAL, buildNode(obj.get("argument")));
                case "abs", "square", "cube", "half_negative", "quarter_negative", "squeeze" -> {
                    FieldForm.MapOp mop = switch (shortType) {
                        case "abs" -> FieldForm.MapOp.ABS;
                        case "square" -> FieldForm.MapOp.SQUARE;
                        case "cube" -> FieldForm.MapOp.CUBE;
                        case "half_negative" -> FieldForm.MapOp.HALF_NEGATIVE;
                        case "quarter_negative" -> FieldForm.MapOp.QUARTER_NEGATIVE;
                        default -> FieldForm.MapOp.SQUEEZE;
                    };
                    constructed = new FieldForm.Map1(mop, buildNode(obj.get("argument")));
                }
                case "larionforgeport:div" -> constructed = new FieldForm.Bin(
                        FieldForm.BinOp.DIV, buildNode(obj.get("argument1")), buildNode(obj.get("argument2")));
                case "larionforgeport:signum" -> constructed = new FieldForm.Map1(
                        FieldForm.MapOp.SIGNUM, buildNode(obj.get("argument")));
                case "larionforgeport:sine" -> constructed = new FieldForm.Map1(
                        FieldForm.MapOp.SIN, buildNode(obj.get("argument")));
                // Absolute block z.
                case "larionforgeport:z" -> constructed = new FieldForm.ZCoord();
                case "clamp" -> constructed = new FieldForm.Clamp(
                        buildNode(obj.get("input")), obj.get("min").getAsDouble(), obj.get("max").getAsDouble());
                case "range_choice" -> constructed = new FieldForm.RangeChoice(
                        buildNode(obj.get("input")),
                        obj.get("min_inclusive").getAsDouble(),
                        obj.get("max_exclusive").getAsDouble(),
                        buildNode(obj.get("when_in_range")),
                        buildNode(obj.get("when_out_of_range")));
                case "y_clamped_gradient" -> constructed = new FieldForm.YGradient(
                        obj.get("from_y").getAsInt(),
                        obj.get("to_y").getAsInt(),
                        obj.get("from_value").getAsDouble(),
                        obj.get("to_value").getAsDouble());
                case "noise" -> constructed = new FieldForm.NoiseNode(
                        noiseIndex(obj.get("noise").getAsString()),
                        obj.get("xz_scale").getAsDouble(),
                        obj.get("y_scale").getAsDouble());
                case "shift_a" -> constructed = new FieldForm.ShiftNoise(FieldForm.ShiftKind.SHIFT_A, noiseIndex(obj.get("argument").getAsString()));
                case "shift_b" -> constructed = new FieldForm.ShiftNoise(FieldForm.ShiftKind.SHIFT_B, noiseIndex(obj.get("argument").getAsString()));
                case "shift" -> constructed = new FieldForm.ShiftNoise(FieldForm.ShiftKind.SHIFT, noiseIndex(obj.get("argument").getAsString()));
                case "shifted_noise" -> constructed = new FieldForm.ShiftedNoise(
                        buildNode(obj.get("shift_x")),
                        buildNode(obj.get("shift_y")),
                        buildNode(obj.get("shift_z")),
                        obj.get("xz_scale").getAsDouble(),
                        obj.get("y_scale").getAsDouble(),
                        noiseIndex(obj.get("noise").getAsString()));
                // Any mapper other than "type_1" is treated as TYPE2.
                case "weird_scaled_sampler" -> constructed = new FieldForm.WeirdScaled(
                        buildNode(obj.get("input")),
                        noiseIndex(obj.get("noise").getAsString()),
                        "type_1".equals(obj.get("rarity_value_mapper").getAsString())
                                ? FieldForm.RarityKind.TYPE1
                                : FieldForm.RarityKind.TYPE2);
                case "spline" -> constructed = new FieldForm.SplineNode(splineCached(obj.get("spline")));
                case "old_blended_noise" -> constructed = buildBlended(obj);

                // Anything we don't recognize is resolved to a LIVE node of the same type and called directly;
                // if none can be found, it diverges loudly.
                default -> constructed = buildExternal(element, stype);
            }
            nodesByJson.put(key, constructed);
            return constructed;
        }
    }

    /** Resolves an unrecognized node type to a live node of that type whose re-encoding equals the captured JSON
     * (or the only live candidate) and wraps it as an external node. */
    private FieldForm.Node buildExternal(JsonElement element, String stype) {
        List<class_6910> candidates = findLiveMatches(stype);
        class_6910 live = null;
        for (class_6910 cand : candidates) {
            JsonElement encoded;
            // A candidate that fails to encode is skipped, not fatal.
            try { encoded = encodeTree(cand, "live node"); } catch (RuntimeException ex) { continue; }
            if (element.equals(encoded)) { live = cand; break; }
        }
        // With no exact JSON match, a single live candidate is accepted even though its encoding
        // differs.
        if (live == null && candidates.size() == 1) live = candidates.get(0);
        if (live == null) throw new Unsupported("density function type: " + stype + " (" + candidates.size() + " live candidates, none matched)");
        typeCensus.merge(stype + " (external)", 1, Integer::sum);
        // Per-thread scratch so concurrent samplers never share the position.
        final class_6910 fn = live;
        // Each external node gets its own ThreadLocal. The Ctx is reused per thread and only
        // rewritten before each call.
        final ThreadLocal<Ctx> ctx = ThreadLocal.withInitial(Ctx::new);
        return new FieldForm.Extern((x, y, z) -> {
            Ctx c = ctx.get(); c.blockX = x; c.blockY = y; c.blockZ = z;
            return fn.method_40464(c);
        }, stype);
    }

    /** Walks the LIVE tree and returns every distinct node registered as {@code stype}. */
    private List<class_6910> findLiveMatches(String stype) {
        // Built lazily, once per builder. It is keyed by identity on the type codec objects,
        // matching what method_41062().comp_640() returns.
        if (this.registryNames == null) {
            this.registryNames = new IdentityHashMap<>();
            for (var e : class_7923.field_41160.method_29722()) this.registryNames.put(e.getValue(), e.getKey().method_29177().toString());
        }
        List<class_6910> matches = new ArrayList<>(2);
        Map<String, Integer> seenTypes = new TreeMap<>();
        // A one-element array so the anonymous visitor can increment the count.
        int[] visited = {0};
        class_6910.class_6915 visitor = new class_6910.class_6915() {
            @Override
            public class_6910 apply(class_6910 node) { visit(node, visited, seenTypes, matches, stype); return node; }
        };
        try {
            unwrapFallback(root).method_40469(visitor);
        } catch (RuntimeException ex) {
            throw new Unsupported("could not walk the live tree for " + stype + ": " + ex);
        }
        if (Boolean.getBoolean("pritavan.prepdiag")) {
            Constants.LOG.info("[SR-PREP] live walk for {}: {} nodes visited, {} matched; types seen = {}", stype, visited[0], matches.size(), seenTypes);
        }
        return matches;
    }

    private void visit(class_6910 node, int[] visited, Map<String, Integer> seenTypes, List<class_6910> matches, String wantType) {
        visited[0]++;
        class_6910 dfn = unwrapWrappers(node);
        String t;
        // A node whose codec lookup throws is only counted under a marker. It never aborts the
        // walk.
        try { t = registryNames.get(dfn.method_41062().comp_640()); } catch (RuntimeException ex) { seenTypes.merge("<codec() threw: " + dfn.getClass().getSimpleName() + ">", 1, Integer::sum); return; }
        seenTypes.merge(t == null ? "<unregistered: " + dfn.getClass().getName() + ">" : t, 1, Integer::sum);
        // contains() stops the same node reached through several parents from being listed twice.
        if (wantType.equals(t) && !matches.contains(dfn)) matches.add(dfn);
    }

    // Spline (memoized: splines are shared across many nodes) ----------------
    private FieldForm.Spline splineCached(JsonElement spline) {
        String ck = spline.toString();
        FieldForm.Spline cached = splineCache.get(ck);
        if (cached != null) return cached;
        FieldForm.Spline built = parseSpline(spline);
        splineCache.put(ck, built);
        return built;
    }

    // Splines ---------------------------------------------------------------------------
    private FieldForm.Spline parseSpline(JsonElement spline) {
        JsonObject so = spline.getAsJsonObject();
        FieldForm.Node coordinate = buildNode(so.get("coordinate"));
        JsonArray pointsArr = so.getAsJsonArray("points");
        int n = pointsArr.size();
        float[] locations = new float[n];
        float[] derivatives = new float[n];
        FieldForm.SplineValue[] values = new FieldForm.SplineValue[n];
        for (int i = 0; i < n; i++) {
            JsonObject pt = pointsArr.get(i).getAsJsonObject();
            locations[i] = pt.get("location").getAsFloat();
            derivatives[i] = pt.get("derivative").getAsFloat();
            JsonElement val = pt.get("value");
            // A numeric value is a constant point. Anything else is a nested spline, memoized by
            // its JSON text like the outer one.
            if (val.isJsonPrimitive() && val.getAsJsonPrimitive().isNumber()) {
                values[i] = new FieldForm.SplineConst(val.getAsFloat());
            } else {
                values[i] = new FieldForm.SplineNested(splineCached(val));
            }
        }
        return new FieldForm.Spline(coordinate, locations, values, derivatives);
    }

    // old_blended_noise: rebuilds its three octave samplers from the terrain random.
    private FieldForm.Node buildBlended(JsonObject obj) {
        double xzScale = obj.get("xz_scale").getAsDouble();
        double yScale = obj.get("y_scale").getAsDouble();
        double xzFactor = obj.get("xz_factor").getAsDouble();
        double yFactor = obj.get("y_factor").getAsDouble();
        double smear = obj.get("smear_scale_multiplier").getAsDouble();
        class_5819 terrainRng = randomSource.method_39000(class_2960.method_12829("minecraft:terrain"));
        // The three samplers share terrainRng, so the call order minLimit, maxLimit, main fixes
        // which part of the stream each one gets. Reordering them changes every value.
        int minLimit = addNoiseState("blended:minLimit", newPerlinState(terrainRng, 16));
        int maxLimit = addNoiseState("blended:maxLimit", newPerlinState(terrainRng, 16));
        int main = addNoiseState("blended:main", newPerlinState(terrainRng, 8));
        return new FieldForm.Blended(
                minLimit,
                maxLimit,
                main,
                // vanilla BlendedNoise.with: scaleXz = 684.412 * xzScale, scaleY = 684.412 * yScale
                684.412 * xzScale,
                684.412 * yScale,
                xzFactor,
                yFactor,
                smear);
    }

    /** Appends a private noise state (not registry-backed) and returns its index. */
    private int addNoiseState(String marker, FieldForm.PerlinState first) {
        noiseRegistry.names.add(marker);
        // This path skips noiseIndices, so every old_blended_noise built appends three fresh
        // states. Identical blended nodes still share one through the JSON memo in buildNode.
        noiseRegistry.states.add(new FieldForm.NoiseState(marker, false, first, null, 1.0));
        return noiseRegistry.states.size() - 1;
    }

    // ---- exact draw-stream reproduction --------------------------------------------------

    /** Octave sampler drawn straight from {@code rng}: per octave, origin x, y, z off nextDouble(), then the 256 table. */
    private static FieldForm.PerlinState newPerlinState(class_5819 rng, int octaves) {
        int[][] permutations = new int[octaves][];
        double[] originX = new double[octaves];
        double[] originY = new double[octaves];
        double[] originZ = new double[octaves];
        double[] amplitudes = new double[octaves];
        Arrays.fill(amplitudes, 1.0);
        // Blended octave samplers draw their octaves in the order octaves-1, octaves-2, ..., 0.
        for (int perm = octaves - 1; perm >= 0; perm--) {
            // Per octave, the three origins come before the table, and each origin is scaled from
            // [0, 1) to [0, 256).
            originX[perm] = rng.method_43058() * 256.0;
            originY[perm] = rng.method_43058() * 256.0;
            originZ[perm] = rng.method_43058() * 256.0;
            permutations[perm] = permute(rng);
        }
        // Frequency of the lowest octave; every octave has unit amplitude.
        double freq = Math.pow(2.0, -(octaves - 1));
        return new FieldForm.PerlinState(freq, 1.0, amplitudes, permutations, originX, originY, originZ);
    }

    // ---- noise ids -----------------------------------------------------------------------
    /** Fisher-Yates shuffle of the 256-entry permutation table, drawing with nextInt(bound). */
    private static int[] permute(class_5819 rng) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        for (int i = 0; i < 256; i++) {
            // j lies in [0, 256 - i), so i + j never passes 255. The last step draws with a bound
            // of 1 and always swaps in place. The table takes exactly 256 draws.
            int j = rng.method_43048(256 - i);
            int tmp = table[i];
            table[i] = table[i + j];
            table[i + j] = tmp;
        }
        return table;
    }

    /** Two octave samplers drawn from the same random, plus the normal-noise value factor. */
    private static FieldForm.NoiseState newNoiseState(String id, class_5819 rng, class_5216.class_5487 params) {
        int firstOctave = params.comp_516();
        DoubleList amplitudes = params.comp_517();
        // first and second draw from the same rng in this order, so swapping them would swap their
        // streams.
        FieldForm.PerlinState first = newOctaveState(rng, firstOctave, amplitudes);
        FieldForm.PerlinState second = newOctaveState(rng, firstOctave, amplitudes);
        int lo = Integer.MAX_VALUE;
        int hi = Integer.MIN_VALUE;
        for (int i = 0; i < amplitudes.size(); i++) {
            if (amplitudes.getDouble(i) != 0.0) {
                lo = Math.min(lo, i);
                hi = Math.max(hi, i);
            }
        }
        // For example, amplitudes [1, 1, 1] give lo 0 and hi 2, so spread is 2. That yields 0.1 *
        // (1 + 1/3) ≈ 0.1333 and a valueFactor of 1.25.
        int spread = hi - lo;
        // (1/6) divided by the expected deviation over the span of non-zero octaves.
        double valueFactor = 0.16666666666666666 / (0.1 * (1.0 + 1.0 / (spread + 1)));
        return new FieldForm.NoiseState(id, true, first, second, valueFactor);
    }

    private static FieldForm.PerlinState newOctaveState(class_5819 rng, int firstOctave, DoubleList amplitudes) {
        // Each octave forks its own stream by name from this splitter. An octave's draws therefore
        // don't depend on how many other octaves have non-zero amplitude.
        class_6574 splitter = rng.method_38421();
        int len = amplitudes.size();
        double[] ampArr = amplitudes.toDoubleArray();
        int[][] octaves = new int[len][];
        double[] originX = new double[len];
        double[] originY = new double[len];
        double[] originZ = new double[len];
        for (int i = 0; i < len; i++) {
            // A zero-amplitude octave draws nothing and keeps a null table and zero origins.
            if (ampArr[i] != 0.0) {
                int octave = firstOctave + i;
                class_5819 octaveRng = splitter.method_38995("octave_" + octave);
                originX[i] = octaveRng.method_43058() * 256.0;
                originY[i] = octaveRng.method_43058() * 256.0;
                originZ[i] = octaveRng.method_43058() * 256.0;
                octaves[i] = permute(octaveRng);
            }
        }
        // For example, firstOctave -7 gives a frequency of 1/128.
        double freq = Math.pow(2.0, firstOctave);
        // For example, len 3 gives 4 / 7 ≈ 0.571.
        double octaveAmplitude = Math.pow(2.0, len - 1) / (Math.pow(2.0, len) - 1.0);
        return new FieldForm.PerlinState(freq, octaveAmplitude, ampArr, octaves, originX, originY, originZ);
    }

    // ---- helpers -------------------------------------------------------------------------

    /** Mutable block position handed to a live density function. */
    private static final class Ctx implements class_6910.class_6912 {
        int blockX;
        int blockY;
        int blockZ;

        @Override public int comp_371() { return blockX; }
        @Override public int comp_372() { return blockY; }
        @Override public int comp_373() { return blockZ; }
    }

    /** Records, by id, each registered noise the live tree samples. */
    private void collectSeededNoises(class_6910 root) {
        try {
            unwrapFallback(root).method_40469(new class_6910.class_6915() {
                @Override
                public class_6910 apply(class_6910 node) { return node; }

                public class_6910.class_7270 method_42358(class_6910.class_7270 noise) {
                    if (noise.comp_663() != null) {
                        // putIfAbsent keeps the first holder seen for an id. Holders with no bound
                        // noise are skipped, matching the check in noiseIndex.
                        noise.comp_662().method_40230().ifPresent(h -> seededNoises.putIfAbsent(h.method_29177().toString(), noise));
                    }
                    return noise;
                }
            });
        } catch (RuntimeException ignored) { /* a failed walk just leaves seededNoises incomplete */ }
    }

    /** {@code true} iff {@code state} samples within 1e-9 of the live reference at all probe points. */
    private static boolean matchesReference(FieldForm.NoiseState state, class_6910.class_7270 ref) {
        for (double[] q : probePoints) {
            // Written as !(diff <= 1e-9) so a NaN on either side also counts as a mismatch and
            // rejects the state.
            if (!(Math.abs(FormEval.sample(state, q[0], q[1], q[2]) - ref.method_42356(q[0], q[1], q[2])) <= 1.0e-9)) return false;
        }
        return true;
    }

    /** Candidate noise ids for a fallback seed, {@code minecraft:<last path part>} first then {@code <ns>:<last path part>}. */
    private static List<String> noiseIdCandidates(String id) {
        int colon = id.indexOf(':');
        String ns = colon < 0 ? "minecraft" : id.substring(0, colon);
        String path = colon < 0 ? id : id.substring(colon + 1);
        String simplePath = path.contains("/") ? path.substring(path.lastIndexOf('/') + 1) : path;
        // Without a colon the namespace defaults to minecraft, so both candidates are the same id.
        return List.of("minecraft:" + simplePath, ns + ":" + simplePath);
    }

    private FieldForm.Node buildIntervalSelect(JsonObject obj) {
        JsonArray thr = obj.getAsJsonArray("thresholds");
        JsonArray fns = obj.getAsJsonArray("functions");
        // n thresholds need exactly n + 1 functions. For example, 2 thresholds split the input
        // into 3 intervals.
        if (thr == null || fns == null || fns.size() != thr.size() + 1) {
            throw new Unsupported("interval_select with " + (thr == null ? "no" : thr.size())
                    + " thresholds and " + (fns == null ? "no" : fns.size()) + " functions");
        }
        double[] thresholds = new double[thr.size()];
        for (int i = 0; i < thresholds.length; i++) {
            thresholds[i] = thr.get(i).getAsDouble();
        }
        FieldForm.Node[] fnArr = new FieldForm.Node[fns.size()];
        for (int i = 0; i < fnArr.length; i++) {
            // Functions are built before the input, so their noises take lower indices than any
            // noise met first in the input.
            fnArr[i] = buildNode(fns.get(i));
        }
        return new FieldForm.IntervalSelect(buildNode(obj.get("input")), thresholds, fnArr);
    }

    private int noiseIndex(String id) {
        // Memoized per id, so each registered noise is seeded and appended only once, however many
        // nodes sample it.
        Integer cached = noiseIndices.get(id);
        if (cached != null) return cached;
        class_2378<class_5216.class_5487> noiseReg = registry.method_30530(class_7924.field_41244);
        class_2960 noiseId = class_2960.method_12829(id);
        class_5216.class_5487 params = noiseId == null ? null : noiseReg.method_63535(noiseId);
        if (params == null) {
            throw new Unsupported("unresolvable noise: " + id);
        }
        class_5819 selfRng = randomSource.method_39000(noiseId);
        FieldForm.NoiseState state = newNoiseState(id, selfRng, params);

        // If the live tree holds this noise and the state seeded from its own id does not sample like it,
        // try the candidate ids and take the first whose state matches the live noise.
        class_6910.class_7270 ref = seededNoises.get(id);
        // The check only runs when the live holder carries a bound noise. Without one, the state
        // seeded from the noise's own id is used as is.
        if (ref != null && ref.comp_663() != null && !matchesReference(state, ref)) {
            FieldForm.NoiseState pick = null;
            // For example, "mymod:caves/spaghetti" tries "minecraft:spaghetti" and then
            // "mymod:spaghetti". Each candidate reuses the same params and the same index slot;
            // only the seed key changes.
            for (String cid : noiseIdCandidates(id)) {
                class_2960 cl = class_2960.method_12829(cid);
                if (cl == null) continue;
                FieldForm.NoiseState cand = newNoiseState(id, randomSource.method_39000(cl), params);
                if (matchesReference(cand, ref)) { pick = cand; break; }
            }
            // Diverge rather than keep a state known to sample differently from the live noise.
            if (pick == null) throw new Unsupported("noise " + id + " is seeded by a scheme we cannot reproduce");
            state = pick;
        }

        // names and states are appended together, so position i in both lists describes the same
        // noise. The returned index is that position.
        noiseRegistry.names.add(id);
        noiseRegistry.states.add(state);
        int idx = noiseRegistry.states.size() - 1;
        noiseIndices.put(id, idx);
        return idx;
    }

    /** Thrown when a density function cannot be reproduced. */
    public static final class Unsupported extends RuntimeException {
        public Unsupported(String message) { super(message); }
    }
}
