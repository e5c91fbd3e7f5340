package dev.pritavan.worldgen;

import com.mojang.serialization.Codec;

import dev.pritavan.Constants;
import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.core.river.Lake;
import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.bank.BankFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1923;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2320;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_2975;
import net.minecraft.class_3031;
import net.minecraft.class_3111;
import net.minecraft.class_3218;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5281;
import net.minecraft.class_5321;
import net.minecraft.class_5455;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6795;
import net.minecraft.class_6796;
import net.minecraft.class_6797;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Decorates the banks and beds of the mod's streams and lakes: custom bank features, underwater
 * flora, and bank vegetation.
 */
public class StreamVegetationFeature extends class_3031<class_3111> {

    /** How far the grass chance falls off from the waterline (0) to the radius cap (1). */
    private static final double GRASS_SLOPE_WEIGHT = 0.75;

    /** Most common bank cover (60% of draws). */
    private static final class_2680 LOW_BANK_BLOCK = class_2246.field_10479.method_9564();
    /** Two-tall bank cover (20% of draws). */
    private static final class_2680 DOUBLE_PLANT_BLOCK = class_2246.field_10214.method_9564();
    /** Remaining bank cover (20% of draws). */
    private static final class_2680 HIGH_BANK_BLOCK = class_2246.field_10112.method_9564();

    /** Widest stream whose submerged bank columns may still host a bank feature. */
    private static final double MAX_BANK_WIDTH = 8.0;

    @FunctionalInterface
    private interface ColumnAction {
        /**
         * For the river walk the last argument is the channel width; for the shore walk it is
         * always 0.0. A true return means something was placed, and callers OR it into their
         * result.
         */
        boolean apply(int x, int z, double fracFromBank, double channelWidth);
    }

    public StreamVegetationFeature(Codec<class_3111> codec) { super(codec); }

    public boolean method_13151(class_5821<class_3111> ctx) {
        if (!Services.PLATFORM.generateRivers()) return false;
        class_5281 level = ctx.method_33652();
        class_1923 chunkPos = new class_1923(ctx.method_33655());
        int minX = chunkPos.method_8326();
        int minZ = chunkPos.method_8328();
        RiverEngine engine = StreamsWorldgen.engine(level);

        class_5819 rand = ctx.method_33654();
        class_2794 generator = ctx.method_33653();
        // The lower bound of 1 keeps the divisions by maxDist in both column walks away from zero.
        // The upper bound of 16 caps the shore grid at 48 x 48.
        int maxDist = class_3532.method_15340(Services.PLATFORM.floraRadius(), 1, 16);
        class_2338.class_2339 pos = new class_2338.class_2339();

        boolean acted = false;

        // Custom bank features.
        acted |= placeBankFeatures(level, engine, generator, rand, minX, minZ, maxDist, pos);

        // Underwater flora: scope 3 and up covers every surface-water column; below that, lakes,
        // and with scope 2 the stream channels too.
        int floraScope = Services.PLATFORM.underwaterFlora();
        int floraPercent = Services.PLATFORM.underwaterFloraPercent();
        if (floraScope > 0 && floraPercent > 0) {
            // Scope 3 replaces the lake and riverbed passes rather than adding to them.
            if (floraScope >= 3) {
                acted |= placeShallowFlora(level, rand, minX, minZ, floraPercent);
            } else {
                acted |= placeLakeFlora(level, engine, rand, minX, minZ, floraPercent);
                if (floraScope >= 2) acted |= placeRiverBedFlora(level, engine, rand, minX, minZ, floraPercent);
            }
        }

        // Bank flora: with all-water flora on, every column near surface water; otherwise only the
        // stream bank ring.
        int extraScope = Services.PLATFORM.vegetation();
        int coverScope = Services.PLATFORM.allWaterFlora();
        if (extraScope <= 0 && coverScope <= 0) return acted;

        // Whichever scope chooses the walk is also the one passed on. At 2 or more it turns on the
        // biome-vegetation draw in decorateBankColumn.
        if (coverScope > 0) {
            acted |= forEachShoreColumn(level, minX, minZ, maxDist, pos,
                    (sx, sz, frac, width) -> decorateBankColumn(level, generator, rand, pos, sx, sz, frac, coverScope));
        } else {
            acted |= forEachRiverColumn(level, engine, minX, minZ, maxDist,
                    (sx, sz, frac, width) -> decorateBankColumn(level, generator, rand, pos, sx, sz, frac, extraScope));
        }
        return acted;
    }

    /**
     * Diagnostic: logs bank-feature coverage over the 3x3 chunks around (cx, cz), and how much of
     * the journaled placements nearby still stands.
     */
    public static void bankMap(net.minecraft.class_3218 level, int cx, int cz) {
        dev.pritavan.core.RiverEngine engine = StreamsWorldgen.engine(level);
        if (engine == null) { dev.pritavan.Constants.LOG.info("[SR-BANKMAP] no engine (rivers off?)"); return; }
        StreamVegetationFeature self = new StreamVegetationFeature(class_3111.field_24893);
        // Resolve the custom feature list the same way the decoration hook does.
        java.util.Optional<class_2378<class_6796>> placedReg =
                level.method_30349().method_46759(class_7924.field_41245);
        if (placedReg.isEmpty()) return;
        class_2378<class_6796> placedRegistry = placedReg.get();
        List<ResolvedBankFeature> custom = new ArrayList<>();
        for (dev.pritavan.worldgen.bank.BankFeature bf : loadBankFeatures(level)) {
            List<class_2975<?, ?>> holders = new ArrayList<>();
            for (class_2960 id : bf.features()) {
                placedRegistry.method_17966(id).ifPresent(h -> holders.add(h.comp_334().comp_349()));
            }
            if (!holders.isEmpty()) custom.add(new ResolvedBankFeature(bf, holders));
        }
        int scope = Services.PLATFORM.bankFeatures();
        int maxDist = class_3532.method_15340(Services.PLATFORM.floraRadius(), 1, 16);
        dev.pritavan.Constants.LOG.info("[SR-BANKMAP] around ({},{}), scope={}, radius={}, entries={}",
                cx, cz, scope, maxDist, custom.size());
        // Per-column tallies for the two passes (filled by tallyBankColumn):
        //   [0] columns scanned   [1] matched a rule   [2] matched chance sum (avg = [2]/[1])
        //   [3] fit fraction sum of template entries  [4] template entries counted (avg fit = [3]/[4])
        //   [5] denied: occupied   [6] denied: submerged   [7] denied: no sturdy block below
        QuartBiomeMemo memo = new QuartBiomeMemo();
        class_2338.class_2339 pos = new class_2338.class_2339();
        double[] stream = new double[8], water = new double[8];
        for (int chunkDx = -1; chunkDx <= 1; chunkDx++) {
            for (int chunkDz = -1; chunkDz <= 1; chunkDz++) {
                // The arithmetic shift floors toward negative infinity. Example: cx = -1 gives
                // chunk -1 and minX = -16.
                int minX = ((cx >> 4) + chunkDx) << 4, minZ = ((cz >> 4) + chunkDz) << 4;
                // Mirror the decoration hook's two bank passes, tallying each column instead of placing.
                self.forEachRiverColumn(level, engine, minX, minZ, maxDist,
                        (x, z, fi, width) -> { tallyBankColumn(level, engine, custom, memo, pos, x, z, width, stream); return false; });
                if (scope >= 2) {
                    // Cached plans use the same x-major layout, x * 16 + z, as the river walk.
                    dev.pritavan.core.compose.ColumnPlan[] cached = dev.pritavan.worldgen.ChunkPlanCache.get(engine, minX, minZ);
                    self.forEachShoreColumn(level, minX, minZ, maxDist, pos, (x, z, frac, width) -> {
                        dev.pritavan.core.compose.ColumnPlan p = (cached != null)
                                ? cached[(x - minX) * 16 + (z - minZ)] : engine.plan(x, z);
                        // This is the same exclusion the all-water bank pass applies, so the two
                        // tallies do not count a column twice.
                        boolean skip = p != dev.pritavan.core.compose.ColumnPlan.NONE
                                && !p.inChannel() && (p.distance() - p.width()) <= maxDist;
                        if (skip) return false;
                        if (scope == 2 && engine.lakeNear(x, z, 1) == null) return false;
                        tallyBankColumn(level, engine, custom, memo, pos, x, z, -1.0, water);
                        return false;
                    });
                }
            }
        }
        // Report both passes.
        for (int which = 0; which < 2; which++) {
            double[] t = (which == 0) ? stream : water;
            dev.pritavan.Constants.LOG.info(
                    "[SR-BANKMAP] {}: columns={} matched={} avgChance%={} avgFit%={} (fits sampled {}) | denials: occupied={} submerged={} unseated={}",
                    (which == 0) ? "STREAM cols" : "ALL-WATER cols",
                    (long) t[0], (long) t[1], (t[1] > 0) ? String.format(java.util.Locale.ROOT, "%.2f", t[2] / t[1]) : "-",
                    t[4] > 0
                            ? String.format(java.util.Locale.ROOT, "%.0f", 100.0 * t[3] / t[4]) : "-",
                    (long) t[4], (long) t[5], (long) t[6], (long) t[7]);
        }
        // Placement survival: compare each journaled cell within range against the block standing
        // there now; a cell of the recorded state or block survived, anything else usurped it.
        int near = 0, kept = 0, total = 0;
        Map<String, Integer> usurperKinds = new HashMap<>();
        // Placements per branch, near and session-wide.
        Map<String, Integer> measuredNear = new HashMap<>();
        Map<String, Integer> measuredSession = new HashMap<>();
        for (dev.pritavan.worldgen.bank.BankTemplateFeature.PlacedRecord rec : dev.pritavan.worldgen.bank.BankTemplateFeature.JOURNAL) {
            measuredSession.merge(rec.branch(), 1, Integer::sum);
            // The window is a square of 48 blocks on each axis, not a radius.
            if (Math.abs(rec.origin().method_10263() - cx) > 48 || Math.abs(rec.origin().method_10260() - cz) > 48) continue;
            measuredNear.merge(rec.branch(), 1, Integer::sum);
            near++;
            int keptCells = 0;
            for (int i = 0; i < rec.cells().size(); i++) {
                class_2680 now = level.method_8320(rec.cells().get(i));
                // A cell counts as kept if the block matches even when its properties changed.
                if (now == rec.states().get(i) || now.method_26204() == rec.states().get(i).method_26204()) keptCells++;
                else usurperKinds.merge(class_7923.field_41175.method_10221(now.method_26204()).toString(), 1, Integer::sum);
            }
            kept += keptCells; total += rec.cells().size();
            // This reports placements with fewer than half their cells left. Example: 3 of 7 is
            // reported, but 4 of 8 is not.
            if (keptCells * 2 < rec.cells().size()) dev.pritavan.Constants.LOG.info(
                    "[SR-BANKMAP]   destroyed placement at {}: {} of {} cells remain (cut {} at placement)",
                    rec.origin().method_23854(), keptCells, rec.cells().size(), rec.cutCells());
        }
        if (near == 0) {
            dev.pritavan.Constants.LOG.info(
                    "[SR-BANKMAP] survival: no journaled placements within 48 blocks (placements are recorded per session -- generate fresh chunks first)");
        } else {
            // The percentage is integer division and rounds down; the total == 0 guard covers
            // placements with no recorded cells.
            dev.pritavan.Constants.LOG.info(
                    "[SR-BANKMAP] survival: {} placements within 48 blocks, {}% of their blocks still standing; usurpers: {}",
                    near, total == 0 ? 0 : 100 * kept / total, usurperKinds);
            dev.pritavan.Constants.LOG.info("[SR-BANKMAP] MEASURED placements by branch: near={}  whole session={}",
                    measuredNear, measuredSession);
        }
    }

    /**
     * One column of the coverage diagnostic — the same checks {@link #tryPlaceBankSite} makes,
     * tallied instead of acted on.
     */
    private static void tallyBankColumn(
            class_3218 level,
            dev.pritavan.core.RiverEngine engine,
            List<ResolvedBankFeature> custom,
            QuartBiomeMemo memo,
            class_2338.class_2339 pos,
            int x,
            int z,
            double width,
            double[] t
    ) {
        t[0]++;
        int surf = surfaceHeight(level, x, z);
        pos.method_10103(x, surf, z);
        class_2680 cur = level.method_8320(pos);
        boolean underwater = !cur.method_26227().method_15769();
        // A negative width (all-water scope) or one past the cap denies submerged columns.
        if (underwater && (width < 0 || width > MAX_BANK_WIDTH)) { t[6]++; return; }
        if (!underwater && !cur.method_26215() && !cur.method_45474()) { t[5]++; return; }
        class_2338 below = pos.method_10074();
        if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) { t[7]++; return; }
        class_6880<class_1959> biome = memo.get(level, x, surf, z);
        class_5321<class_1959> key = biome.method_40230().orElse(null);
        boolean match = false;
        double chance = 0;
        class_2338 cover = pos.method_10062();
        for (ResolvedBankFeature rbf : custom) {
            if (!rbf.entry().matches(biome, key)) continue;
            match = true;
            // Chances of every matching entry are summed, so a column's total, and the average,
            // can exceed 100.
            chance += rbf.entry().chance();
            class_2975<?, ?> first = rbf.features().get(0);
            // Fit is sampled only when an entry's first feature uses the template config; other
            // entries add no fit sample.
            if (first.comp_333() instanceof dev.pritavan.worldgen.bank.BankTemplateFeature.Config tcfg) {
                t[3] += dev.pritavan.worldgen.bank.BankTemplateFeature.fitFractionAt(level, cover, tcfg);
                t[4]++;
            }
        }
        if (match) {
            t[1]++;
            t[2] += chance;
        }
    }

    /**
     * Surface height for a column: one heightmap on a server level, another during generation.
     */
    private static int surfaceHeight(class_5281 level, int x, int z) {
        if (level instanceof class_3218) return level.method_8624(class_2902.class_2903.field_13200, x, z);
        return level.method_8624(class_2902.class_2903.field_13195, x, z);
    }

    /**
     * Visits every non-channel stream bank column within {@code maxDist} of the water; fracFromBank
     * runs from 0 at the waterline to 1 at the cap, and the last argument is the channel width.
     */
    private boolean forEachRiverColumn(
            class_5281 level,
            dev.pritavan.core.RiverEngine engine,
            int minX,
            int minZ,
            int maxDist,
            ColumnAction action
    ) {
        dev.pritavan.core.compose.ColumnPlan[] cachedPlans = dev.pritavan.worldgen.ChunkPlanCache.get(engine, minX, minZ);
        class_2338.class_2339 pos = new class_2338.class_2339();
        boolean acted = false;
        // One quart-biome memo for the chunk.
        QuartBiomeMemo biomeMemo = new QuartBiomeMemo();
        for (int ox = 0; ox < 16; ox++) {
            for (int oz = 0; oz < 16; oz++) {
                int x = minX + ox, z = minZ + oz;
                dev.pritavan.core.compose.ColumnPlan plan = cachedPlans != null ? cachedPlans[ox * 16 + oz] : null;
                if (plan == null) plan = engine.plan(x, z);
                if (plan == dev.pritavan.core.compose.ColumnPlan.NONE) continue;
                if (plan.inChannel()) continue;  // the channel interior
                class_6880<class_1959> biome = biomeMemo.get(level, x, plan.waterSurfaceY(), z);
                if (StreamBiomeBlacklist.isBlocked(biome)) continue;
                double bankGap = plan.distance() - plan.width();
                if (bankGap > maxDist) continue;
                // Example: with maxDist 8, a column at distance 10 from a stream of width 4 has a
                // bank gap of 6 and gets 6/8 = 0.75. A negative gap clamps to 0.
                double fi = class_3532.method_15350(bankGap / (double)maxDist, 0.0, 1.0);
                // The fourth argument is the channel width, not the gap. The bank-feature pass
                // stores it as the site width, and tryPlaceBankSite compares it with
                // MAX_BANK_WIDTH.
                acted |= action.apply(x, z, fi, plan.width());
            }
        }
        return acted;
    }

    /**
     * Visits every chunk column that is not surface water but lies within {@code maxDist}
     * (Euclidean) of a surface-water column; fracFromBank is that distance over {@code maxDist}.
     */
    private boolean forEachShoreColumn(
            class_5281 level,
            int minX,
            int minZ,
            int maxDist,
            class_2338.class_2339 pos,
            ColumnAction action
    ) {
        // Each edge adds a maxDist-wide margin so neighbour lookups never leave the grid. Example:
        // maxDist 4 gives size 24, and chunk column (0, 0) sits at index 4 * 24 + 4.
        int size = 16 + 2 * maxDist;
        boolean[] water = new boolean[size * size];
        boolean anyWater = false;
        for (int x = minX - maxDist; x < minX + 16 + maxDist; x++) {
            for (int z = minZ - maxDist; z < minZ + 16 + maxDist; z++) {
                pos.method_10103(x, surfaceHeight(level, x, z), z);
                if (level.method_8320(pos).method_26227().method_15767(class_3486.field_15517)) {
                    water[(x - minX + maxDist) * size + (z - minZ + maxDist)] = true;
                    anyWater = true;
                }
            }
        }
        if (!anyWater) return false;
        double maxDistSq = (double)maxDist * (double)maxDist;
        boolean acted = false;
        for (int ox = 0; ox < 16; ox++) {
            for (int oz = 0; oz < 16; oz++) {
                // Water columns themselves are never visited; only the dry ring around them is.
                if (water[(ox + maxDist) * size + (oz + maxDist)]) continue;
                double bestSq = Double.MAX_VALUE;
                // This scans a square of (2 * maxDist + 1)^2 cells per dry column, up to 1089 at
                // the cap of 16.
                for (int dx = -maxDist; dx <= maxDist; dx++) {
                    for (int dz = -maxDist; dz <= maxDist; dz++) {
                        if (!water[(ox + dx + maxDist) * size + (oz + dz + maxDist)]) continue;
                        double dSq = dx * dx + dz * dz;
                        if (dSq < bestSq) bestSq = dSq;
                    }
                }
                // The scan is square but the cutoff is Euclidean. With maxDist 4, water only at
                // (3, 3) gives 18 > 16 and is skipped, while water at (4, 0) gives exactly 16 and
                // frac 1.0.
                if (bestSq > maxDistSq) continue;
                acted |= action.apply(minX + ox, minZ + oz, class_3532.method_15350(Math.sqrt(bestSq) / (double)maxDist, 0.0, 1.0), 0.0);
            }
        }
        return acted;
    }

    /**
     * Drops the cached bank-feature list so the next pass rebuilds it.
     */
    public static void releaseWorld() {
        // No live registry access equals null, so the next loadBankFeatures call always rebuilds.
        cachedBankFeatures = List.of();
        cachedRegistryAccess = null;
    }

    /**
     * Entry list cached against the live {@link net.minecraft.class_5455}: the config-file entries
     * plus the entries of the bank-feature registry, rebuilt whenever the registry access changes.
     */
    private static volatile java.util.List<dev.pritavan.worldgen.bank.BankFeature> cachedBankFeatures = java.util.List.of();
    private static volatile java.lang.Object cachedRegistryAccess;

    private static java.util.List<dev.pritavan.worldgen.bank.BankFeature> loadBankFeatures(class_5281 level) {
        class_5455 rm = level.method_30349();
        // The cache is keyed by the identity of the registry access, so a new registry access
        // object always triggers a rebuild.
        if (cachedRegistryAccess != rm) {
            java.util.List<dev.pritavan.worldgen.bank.BankFeature> list = new java.util.ArrayList<>(dev.pritavan.worldgen.bank.BankFeatureLoader.configEntries());
            level.method_30349().method_46759(dev.pritavan.worldgen.bank.BankFeature.REGISTRY_KEY).ifPresent(reg -> reg.forEach(list::add));
            // The list is stored before the registry access is. A reader that sees the new access
            // therefore also sees its list.
            cachedBankFeatures = java.util.List.copyOf(list);
            cachedRegistryAccess = rm;
        }
        return cachedBankFeatures;
    }

    /**
     * Resolves the bank entries against the placed-feature registry, then places them on the
     * stream bank sites and, with a bank-feature scope of 2 or more, on the all-water sites.
     */
    private boolean placeBankFeatures(
            class_5281 level,
            RiverEngine engine,
            class_2794 generator,
            class_5819 rand,
            int minX,
            int minZ,
            int maxDist,
            class_2338.class_2339 pos
    ) {
        List<BankFeature> entries = loadBankFeatures(level);
        if (entries.isEmpty()) return false;
        Optional<class_2378<class_6796>> placedReg = level.method_30349().method_46759(class_7924.field_41245);
        if (placedReg.isEmpty()) return false;
        class_2378<class_6796> registry = placedReg.get();
        List<ResolvedBankFeature> custom = new ArrayList<>();
        for (BankFeature bf : entries) {
            List<class_2975<?, ?>> holders = new ArrayList<>();
            for (class_2960 id : bf.features()) {
                registry.method_17966(id).ifPresentOrElse(
                        h -> holders.add(h.comp_334().comp_349()),
                        () -> Constants.LOG.warn("Custom bank feature references unknown placed feature {}", id));
            }
            if (!holders.isEmpty()) custom.add(new ResolvedBankFeature(bf, holders));
        }
        if (custom.isEmpty()) return false;
        QuartBiomeMemo memo = new QuartBiomeMemo();
        int scope = Services.PLATFORM.bankFeatures();
        // Entries are resolved, and unknown ids warned about, before this check. The warning
        // repeats on every chunk that runs this pass.
        if (scope <= 0) return false;
        List<BankSite> streamSites = new ArrayList<>();
        // Sites are collected first and drawn from at random afterwards. Placement then does not
        // favour the low corner of the chunk.
        forEachRiverColumn(level, engine, minX, minZ, maxDist, (x, z, frac, width) -> {
            streamSites.add(new BankSite(x, z, width));
            return false;
        });
        // The stream pass runs first and shares the biome memo with the all-water pass. Its
        // placements are already in the level when the all-water surfaces are read.
        boolean acted = placeBankSites(level, generator, rand, pos, streamSites, custom, memo, "stream");
        if (scope >= 2) {
            ColumnPlan[] cached = ChunkPlanCache.get(engine, minX, minZ);
            List<BankSite> waterSites = new ArrayList<>();
            forEachShoreColumn(level, minX, minZ, maxDist, pos, (x, z, frac, width) -> {
                ColumnPlan p = cached != null ? cached[(x - minX) * 16 + (z - minZ)] : null;
                if (p == null) p = engine.plan(x, z);
                // Stream bank columns belong to the stream pass.
                if (p != ColumnPlan.NONE && !p.inChannel() && p.distance() - p.width() <= maxDist) return false;
                // Scope 2 keeps only shore columns where lakeNear(x, z, 1) finds a lake. Scope 3
                // and up takes every shore column the stream pass left.
                if (scope == 2 && engine.lakeNear(x, z, 1) == null) return false;
                waterSites.add(new BankSite(x, z, -1.0));
                return false;
            });
            acted |= placeBankSites(level, generator, rand, pos, waterSites, custom, memo, "all-water");
        }
        return acted;
    }

    /**
     * A bank entry with its placed features already looked up in the registry.
     */
    private record ResolvedBankFeature(dev.pritavan.worldgen.bank.BankFeature entry, List<class_2975<?, ?>> features) {
    }

    /**
     * One candidate bank column: its world position plus the stream's channel width, or a
     * negative width for the all-water scope.
     */
    private record BankSite(int wx, int wz, double width) {
    }

    /**
     * Draws random candidate sites and places against at most {@code 1 + sites/40} of them, capped
     * at four, within at most 12 draws. Placement failures are swallowed via
     * {@link #tryPlaceBankSite}.
     *
     * @return true if anything was placed
     */
    private boolean placeBankSites(
            class_5281 level,
            class_2794 generator,
            class_5819 rand,
            class_2338.class_2339 pos,
            List<BankSite> sites,
            List<ResolvedBankFeature> custom,
            QuartBiomeMemo memo,
            String branch
    ) {
        if (sites.isEmpty()) return false;
        dev.pritavan.worldgen.bank.BankTemplateFeature.PLACING_BRANCH.set(branch);
        // Placement budget scales with the number of sites; draws are capped at 12.
        int maxPlace = Math.min(4, 1 + sites.size() / 40);
        // Example: 39 sites allow 1 placement, 40 allow 2 and 120 or more allow the cap of 4.
        // Draws are with replacement, so one site can be drawn more than once.
        int maxTries = Math.min(sites.size(), 12);
        boolean acted = false;
        int placed = 0;
        for (int i = 0; i < maxTries && placed < maxPlace; i++) {
            BankSite site = sites.get(rand.method_43048(sites.size()));
            int outcome = tryPlaceBankSite(level, generator, rand, pos, site.wx(), site.wz(), custom, memo, site.width());
            // Outcome 1 uses up budget like a real placement even though nothing was placed. Only
            // outcome 2 makes the method return true.
            if (outcome > 0) {
                placed++;
                acted |= (outcome == 2);
            }
        }
        return acted;
    }

    /**
     * Attempts one placement at a candidate column.
     *
     * @return 0 = site rejected, 1 = entries tried without a placement, 2 = something was placed
     */
    private int tryPlaceBankSite(
            class_5281 level,
            class_2794 generator,
            class_5819 rand,
            class_2338.class_2339 pos,
            int x,
            int z,
            List<ResolvedBankFeature> custom,
            QuartBiomeMemo memo,
            double width
    ) {
        int surfY = surfaceHeight(level, x, z);
        pos.method_10103(x, surfY, z);
        class_2680 surface = level.method_8320(pos);
        boolean submerged = !surface.method_26227().method_15769();
        // Submerged columns host only from a stream site no wider than the cap.
        if (submerged && (width < 0 || width > MAX_BANK_WIDTH)) return 0;
        // Dry columns must be air or replaceable.
        if (!submerged && !surface.method_26215() && !surface.method_45474()) return 0;
        // Both dry and submerged columns need a sturdy top face below the site.
        class_2338 below = pos.method_10074();
        if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) return 0;

        class_6880<class_1959> biome = memo.get(level, x, surfY, z);
        class_5321<class_1959> biomeKey = biome.method_40230().orElse(null);
        for (ResolvedBankFeature rbf : custom) {
            if (!rbf.entry().matches(biome, biomeKey)) continue;
            // The chance is a percentage checked per entry. With chance 25, about one roll in four
            // passes on to placement.
            if (rand.method_43058() * 100.0 >= rbf.entry().chance()) continue;
            // A single-feature entry takes no random draw, so adding a second feature changes the
            // random sequence for every later roll in the chunk.
            class_2975<?, ?> placedFeature = rbf.features().get(rbf.features().size() == 1 ? 0 : rand.method_43048(rbf.features().size()));
            try {
                // The first matching entry whose feature places wins, so list order decides
                // priority. Config-file entries come before registry entries.
                if (placedFeature.method_12862(level, generator, rand, pos.method_10062())) {
                    return 2;
                }
            } catch (RuntimeException ignored) {
                // A failing feature declines; the walk continues with the next entry.
            }
        }
        return 1;
    }

    /**
     * Both scatters at one air column: with scope 2 or more a draw from the biome's own vegetation,
     * then the bank grass scatter.
     */
    private boolean decorateBankColumn(
            class_5281 level,
            class_2794 generator,
            class_5819 rand,
            class_2338.class_2339 pos,
            int x,
            int z,
            double fracFromBank,
            int extraScope
    ) {
        int surfY = surfaceHeight(level, x, z);
        pos.method_10103(x, surfY, z);
        if (!level.method_8320(pos).method_26215()) return false;
        boolean acted = false;
        if (extraScope >= 2) {
            double extraChance = class_3532.method_15340(Services.PLATFORM.biomeBoostPercent(), 0, 100) / 100.0;
            // Example: a 50% boost setting at frac 0.5 gives a 25% chance. This draw happens only
            // at scope 2 or more, so the scope shifts every later random draw.
            if (rand.method_43057() < extraChance * (1.0 - fracFromBank)) {
                acted = placeBankVegetation(level, generator, rand, pos);
            }
        }
        // Grass scatter: the full chance at the waterline, falling by GRASS_SLOPE_WEIGHT at the cap.
        double grassChance = class_3532.method_15340(Services.PLATFORM.bankGrassPercent(), 0, 100) / 100.0;
        // The second air check is needed because the biome draw may have just filled this spot.
        // Example: 40% grass gives 0.4 at the waterline and 0.4 * 0.25 = 0.1 at the cap.
        if (rand.method_43057() < grassChance * (1.0 - GRASS_SLOPE_WEIGHT * fracFromBank)
                && level.method_8320(pos).method_26215()
                && !level.method_23753(pos).method_40220(StreamsWorldgen.NO_BANK_GRASS)) {
            acted |= placeBankCover(level, pos, rand);
        }
        return acted;
    }

    /**
     * One piece of bank cover: mostly {@link #LOW_BANK_BLOCK}, sometimes the double plant or
     * {@link #HIGH_BANK_BLOCK}.
     */
    private boolean placeBankCover(class_5281 level, class_2338 pos, class_5819 rand) {
        float roll = rand.method_43057();
        // The thresholds split the roll 60 / 20 / 20 between the three covers.
        if (roll < 0.60F) return placeBlockIfSupported(level, pos, LOW_BANK_BLOCK);
        if (roll < 0.80F) return placeDoublePlant(level, pos);
        return placeBlockIfSupported(level, pos, HIGH_BANK_BLOCK);
    }

    /** Place a block if it can survive at {@code pos}. */
    private boolean placeBlockIfSupported(class_5281 level, class_2338 pos, class_2680 block) {
        if (!block.method_26184(level, pos)) return false;
        level.method_8652(pos, block, 2);
        return true;
    }

    /**
     * Place {@link #DOUBLE_PLANT_BLOCK} at {@code pos} — only where it can survive and the block
     * above is air for its upper half.
     */
    private boolean placeDoublePlant(class_5281 level, class_2338 pos) {
        if (!DOUBLE_PLANT_BLOCK.method_26184(level, pos)) return false;
        // The upper half needs air above; without it the double plant is skipped rather than
        // downgraded.
        if (!level.method_8320(pos.method_10084()).method_26215()) return false;
        class_2320.method_10021(level, DOUBLE_PLANT_BLOCK, pos, 2);
        return true;
    }

    /** One draw from the biome's own vegetation features, through its own generation path. */
    private boolean placeBankVegetation(class_5281 level, class_2794 generator, class_5819 rand, class_2338 pos) {
        // Needs a sturdy block beneath the spot.
        class_2338 below = pos.method_10074();
        if (!level.method_8320(below).method_26206(level, below, class_2350.field_11036)) return false;
        class_6880<class_1959> cell = level.method_23753(pos);
        class_1959 biome = cell.comp_349();
        // Candidates come from two of the biome's decoration steps.
        List<class_6885<class_6796>> steps = biome.method_30970().method_30983();
        List<class_6880<class_6796>> candidates = new ArrayList<>();
        // Only these two decoration steps are drawn from; other steps of the biome never reach the
        // bank.
        collectBiomeVegetation(steps, class_2893.class_2895.field_13178, candidates);
        collectBiomeVegetation(steps, class_2893.class_2895.field_13171, candidates);
        // Boost exclusions are removed before placement-type exclusions. Both run before the draw,
        // so the draw spreads evenly over what remains.
        candidates.removeIf(StreamVegetationFeature::hasBoostExclusion);
        candidates.removeIf(StreamVegetationFeature::isNonVegetationPlacement);
        if (candidates.isEmpty()) return false;
        class_6880<class_6796> drawn = candidates.get(rand.method_43048(candidates.size()));
        class_2975<?, ?> feature = drawn.comp_349().comp_334().comp_349();
        try {
            boolean placed = feature.method_12862(level, generator, rand, pos.method_10062());
            // The neighbour pass runs only after a successful placement. A thrown exception
            // returns false, though the random source may already have advanced.
            if (placed) dryWaterloggedNeighbors(level, pos);
            return placed;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * True for placements the bank scatter skips: any with a {@code class_6795} modifier, this
     * mod's own stream features, and three vanilla feature types.
     */
    private static boolean isNonVegetationPlacement(class_6880<class_6796> placed) {
        class_6796 config = placed.comp_349();
        for (class_6797 modifier : config.comp_335()) {
            if (modifier instanceof class_6795) return true;
        }
        class_3031<?> origin = config.comp_334().comp_349().comp_332();
        // Excluding this mod's own feature keeps the scatter from running this feature again from
        // inside itself.
        return origin == StreamsWorldgen.STREAM_VEGETATION
                || origin == StreamsWorldgen.RIVER_CARVER
                || origin == class_3031.field_24134
                || origin == class_3031.field_13593
                || origin == class_3031.field_13555;
    }

    /**
     * After a bank placement: turns off the waterlogged property {@code class_2741.field_12508} wherever
     * a block has it switched on, in a box of ±2 horizontally and -1 to +7 vertically around
     * {@code stamp}.
     */
    private static void dryWaterloggedNeighbors(class_5281 level, class_2338 stamp) {
        class_2338.class_2339 scan = new class_2338.class_2339();
        for (int dy = -1; dy <= 7; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    scan.method_10103(stamp.method_10263() + dx, stamp.method_10264() + dy, stamp.method_10260() + dz);
                    class_2680 st = level.method_8320(scan);
                    // Only blocks that have the property and have it switched on are rewritten.
                    if (!st.method_28498(class_2741.field_12508) || !st.method_11654(class_2741.field_12508)) continue;
                    level.method_8652(scan, st.method_11657(class_2741.field_12508, false), 2);
                }
            }
        }
    }

    /** True when a placed feature is tagged as excluded or matches the user's boost blacklist. */
    private static boolean hasBoostExclusion(class_6880<class_6796> placed) {
        if (placed.method_40220(StreamsWorldgen.BIOME_BOOST_EXCLUDED)) return true;
        // User blacklist: full ids, or whole namespaces.
        java.util.Set<class_2960> denyIds = loadBoostBlacklist();
        // This must be read after loadBoostBlacklist, which refreshes it when the spec changes.
        java.util.Set<String> denyNamespaces = cachedBoostNamespaces;
        if (denyIds.isEmpty() && (denyNamespaces == null || denyNamespaces.isEmpty())) return false;
        // A placed feature without a registry key is never excluded by the user blacklist.
        return placed.method_40230().map(key -> denyIds.contains(key.method_29177())
                || (denyNamespaces != null && denyNamespaces.contains(key.method_29177().method_12836()))).orElse(false);
    }

    private static volatile java.util.Set<class_2960> cachedBoostIds;
    /** Namespace-wide entries live as raw strings and block by namespace. */
    private static volatile java.util.Set<String> cachedBoostNamespaces;
    private static volatile String cachedBoostSpec;

    /**
     * Parses the editable boost blacklist: comma-separated placed-feature ids. {@code mod:*} and a
     * bare {@code mod} both block a whole namespace; ids that fail to parse are skipped. Cached
     * against the raw spec so it is not re-split per call.
     */
    private static java.util.Set<class_2960> loadBoostBlacklist() {
        String spec = Services.PLATFORM.biomeBoostBlacklist();
        // A null spec is treated as empty, which caches two empty sets and excludes nothing.
        if (spec == null) spec = "";
        java.util.Set<class_2960> cached = cachedBoostIds;
        // The cache is compared by spec text, so editing the setting takes effect on the next
        // call.
        if (cached != null && spec.equals(cachedBoostSpec)) return cached;
        java.util.Set<class_2960> parsed = new java.util.HashSet<>();
        java.util.Set<String> parsedNs = new java.util.HashSet<>();
        for (String entry : spec.split(",")) {
            String trimmed = entry.trim();
            if (trimmed.isEmpty()) continue;
            // Example: "mymod:*, other, a:b" blocks the namespaces mymod and other plus the single
            // id a:b.
            if (trimmed.endsWith(":*")) {
                parsedNs.add(trimmed.substring(0, trimmed.length() - 2));
            } else if (trimmed.indexOf(':') < 0) {
                parsedNs.add(trimmed);  // a bare "mod" blocks that whole namespace
            } else {
                class_2960 id = class_2960.method_12829(trimmed);
                if (id != null) parsed.add(id);
            }
        }
        cachedBoostNamespaces = parsedNs;
        cachedBoostSpec = spec;
        // The id set is written last. A non-null id set therefore means the namespace set for that
        // spec is already stored.
        return cachedBoostIds = parsed;
    }

    /** Appends the biome's features for one decoration step to {@code out}. */
    private static void collectBiomeVegetation(
            List<class_6885<class_6796>> steps,
            class_2893.class_2895 stage,
            List<class_6880<class_6796>> out
    ) {
        // A biome may list fewer steps than the enum has; a step past the end adds nothing.
        if (stage.ordinal() < steps.size()) steps.get(stage.ordinal()).forEach(out::add);
    }

    /**
     * Rolls underwater flora on one floor block at {@code (x, y, z)}: the chance scales with the
     * biome's temperature and wetness, and the plant goes into the water block above — two tall
     * when the block above that is water too and a coin flip says so, otherwise one tall.
     */
    private boolean placeUnderwaterFlora(class_5281 level, class_5819 rand, class_2338.class_2339 pos, int x, int y, int z, int floraPercent) {
        pos.method_10103(x, y, z);
        if (!level.method_8320(pos).method_26164(StreamsWorldgen.UNDERWATER_VEGETATION_FLOOR)) return false;
        class_6880<class_1959> biome = level.method_23753(pos);
        if (UnderwaterFloraBlacklist.isBlocked(biome)) return false;
        // Full chance from temperature 0.5 and wetness 0.4 up; none at 0.15 / 0.1 and below.
        int chance = (int)Math.round(floraPercent
                * class_3532.method_15350((biome.comp_349().method_8712() - 0.15) / 0.35, 0.0, 1.0)
                * class_3532.method_15350((Services.PLATFORM.biomeWetness(biome) - 0.1) / 0.3, 0.0, 1.0));
        // Example: 40% flora, temperature 0.325 and wetness 0.25 give 40 * 0.5 * 0.5 = 10, so a
        // 10% roll. A zero chance returns before any random draw.
        if (chance <= 0 || rand.method_43048(100) >= chance) return false;
        pos.method_10103(x, y + 1, z);
        // pos has moved up one block here; callers reset it before each use.
        if (!level.method_8320(pos).method_27852(class_2246.field_10382)) return false;
        // Two-tall flora needs water two blocks up as well as one. The coin flip is drawn only
        // when that holds.
        if (level.method_8320(pos.method_10084()).method_27852(class_2246.field_10382) && rand.method_43056()) {
            class_2320.method_10021(level, class_2246.field_10238.method_9564(), pos, 2);
        } else {
            level.method_8652(pos, class_2246.field_10376.method_9564(), 2);
        }
        return true;
    }

    /**
     * Lake beds: every column inside a lake whose floor lies below the lake level takes the flora roll.
     */
    private boolean placeLakeFlora(class_5281 level, dev.pritavan.core.RiverEngine engine, class_5819 rand, int minX, int minZ, int floraPercent) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        boolean acted = false;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = minX + x, wz = minZ + z;
                Lake lake = engine.lakeAt(wx, wz);
                if (lake == null) continue;
                int surfaceY = level.method_8624(class_2902.class_2903.field_13200, wx, wz);
                int y = surfaceY - 1;
                // A floor at or above the lake level has no lake water over it. The water check in
                // placeUnderwaterFlora also guards this.
                if (y >= lake.level()) continue;
                acted |= placeUnderwaterFlora(level, rand, pos, wx, y, wz, floraPercent);
            }
        }
        return acted;
    }

    /**
     * River beds: every channel column whose floor lies below the planned water surface takes the
     * flora roll.
     */
    private boolean placeRiverBedFlora(class_5281 level, dev.pritavan.core.RiverEngine engine, class_5819 rand, int minX, int minZ, int floraPercent) {
        dev.pritavan.core.compose.ColumnPlan[] cachedPlans = dev.pritavan.worldgen.ChunkPlanCache.get(engine, minX, minZ);
        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2338.class_2339 surface = new class_2338.class_2339();
        boolean acted = false;
        QuartBiomeMemo biomeMemo = new QuartBiomeMemo();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = minX + x, wz = minZ + z;
                dev.pritavan.core.compose.ColumnPlan plan = cachedPlans != null ? cachedPlans[x * 16 + z] : null;
                if (plan == null) plan = engine.plan(wx, wz);
                if (plan == dev.pritavan.core.compose.ColumnPlan.NONE || !plan.inChannel()) continue;
                // Skip channels in blacklisted stream biomes.
                if (StreamBiomeBlacklist.isBlocked(biomeMemo.get(level, wx, plan.waterSurfaceY(), wz))) continue;
                int surfaceY = level.method_8624(class_2902.class_2903.field_13200, wx, wz);
                int y = surfaceY - 1;
                // This uses the planned water surface rather than the level, so only channels
                // planned as wet get flora.
                if (y >= plan.waterSurfaceY()) continue;
                acted |= placeUnderwaterFlora(level, rand, pos, wx, y, wz, floraPercent);
            }
        }
        return acted;
    }

    /** Every column whose heightmap block is water takes the flora roll on the block below it. */
    private boolean placeShallowFlora(class_5281 level, class_5819 rand, int minX, int minZ, int floraPercent) {
        class_2338.class_2339 pos = new class_2338.class_2339();
        boolean acted = false;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = minX + x, wz = minZ + z;
                int surfaceY = level.method_8624(class_2902.class_2903.field_13200, wx, wz);
                pos.method_10103(wx, surfaceY, wz);
                if (!level.method_8320(pos).method_27852(class_2246.field_10382)) continue;
                // The block under the water surface is rolled; the floor tag check in
                // placeUnderwaterFlora decides whether it qualifies.
                acted |= placeUnderwaterFlora(level, rand, pos, wx, surfaceY - 1, wz, floraPercent);
            }
        }
        return acted;
    }
}
