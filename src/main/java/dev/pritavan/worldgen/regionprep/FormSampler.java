package dev.pritavan.worldgen.regionprep;

import dev.pritavan.Constants;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.core.terrain.CachingTerrainSampler;
import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.RiverFlowFields;

import java.util.concurrent.atomic.LongAdder;

import net.minecraft.class_2794;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_5455;
import net.minecraft.class_5539;
import net.minecraft.class_6910;
import net.minecraft.class_7138;

/**
 * Terrain heights for a level, the height source of its river engine: read from the level's {@link FieldForm} when
 * one could be built, else asked of the host's generator. Which of the two answered is counted in {@link #keptIr} and
 * {@link #handedBack}. With the fastOceanSkip setting on, ocean columns answer the ocean marker and ask neither.
 */
public final class FormSampler implements CachingTerrainSampler.HeightSource {
    /** Height queries answered from a form. */
    public static final LongAdder keptIr = new LongAdder();
    /** Height queries handed to the host's generator. */
    public static final LongAdder handedBack = new LongAdder();

    /** The host's interpolation cell in the overworld: 4 blocks across, 8 tall. */
    static final int CELL_XZ = 4;
    static final int CELL_Y = 8;

    /** The level's form, or null when every query goes to the host. */
    private final FieldForm form;
    /** The host generator's ground of a column. */
    private final CachingTerrainSampler.HeightSource host;
    private final class_5539 heights;
    /** The level's biome classes (2 for ocean), or null when no column is skipped as ocean. */
    private final RiverFlowField.BiomeClass biomes;

    /**
     * @param form the form to read heights from, or null to hand every query to {@code host}
     * @param host the ground as the host's generator reports it
     * @param heights the level's build limits; the form is searched from their top down to their bottom
     * @param biomes the level's biome classes, whose ocean columns (class 2) fastOceanSkip answers as ocean; or null
     */
    public FormSampler(FieldForm form, CachingTerrainSampler.HeightSource host, class_5539 heights,
                       RiverFlowField.BiomeClass biomes) {
        this.form = form;
        this.host = host;
        this.heights = heights;
        this.biomes = biomes;
    }

    /**
     * The sampler for a level. A form is built when the fastTerrainEstimate setting is on and terrainSamplingMode
     * is above 0; a level whose final density cannot be copied hands its queries to the host.
     */
    public static FormSampler forLevel(class_3218 level) {
        class_2794 generator = level.method_14178().method_12129();
        class_7138 noise = level.method_14178().method_41248();
        FieldForm form = null;
        if (Services.PLATFORM.fastTerrainEstimate() && Services.PLATFORM.terrainSamplingMode() > 0) {
            form = buildForm(level.method_30349(), level.method_8412(), noise.method_42370().comp_484(), level.method_31607());
        }
        // The ocean-floor height is one above the top solid block.
        CachingTerrainSampler.HeightSource host = (x, z) ->
                generator.method_16397(x, z, class_2902.class_2903.field_13195, level, noise) - 1;
        return new FormSampler(form, host, level, RiverFlowFields.classifierFor(level));
    }

    /** The form of {@code root}, or null (logged) when FieldFormBuilder cannot reproduce it. */
    static FieldForm buildForm(class_5455 registries, long seed, class_6910 root, int minY) {
        FieldCensus.scanWithDiag(root, Constants.LOG);
        try {
            FieldForm form = FieldFormBuilder.build(registries, seed, false, root, CELL_XZ, CELL_Y, minY);
            Constants.LOG.info("[SR-PREP] terrain heights from the density form ({} noises; types {})",
                    form.noises().size(), FieldFormBuilder.lastTypeCensus);
            return form;
        } catch (RuntimeException e) {
            Constants.LOG.info("[SR-PREP] terrain heights from the host generator: {}", e.getMessage());
            return null;
        }
    }

    /** True when heights come from the form. */
    public boolean usesForm() {
        return form != null;
    }

    /**
     * The ground of a column before carving: the highest block where the density is above zero (the host's
     * ocean-floor height less one), or one below the level's bottom when there is none; -999, the ocean marker, for
     * an ocean column while fastOceanSkip is on. The form is first read on its cell corners from the top; below the
     * first solid corner the surface is looked for within the terrainAccuracyLevel window around the density's
     * linear zero between that corner and the one above, and the whole column is scanned only when the window holds
     * no surface.
     */
    @Override
    public double height(int x, int z) {
        if (biomes != null && Services.PLATFORM.fastOceanSkip() && biomes.classify(x, z) == 2) return -999.0;
        if (form == null) {
            handedBack.increment();
            return host.height(x, z);
        }
        keptIr.increment();
        int bottom = heights.method_31607();
        int top = heights.method_31600();
        int step = form.cellFactorY() > 0 ? form.cellFactorY() : CELL_Y;
        double upper = Double.NaN;
        for (int c = form.cellAreaY() + Math.floorDiv(top - form.cellAreaY(), step) * step; c >= bottom; c -= step) {
            double d = FormEval.eval(form, x, c, z);
            if (d <= 0.0) {
                upper = d;
                continue;
            }
            double estimate = Double.isNaN(upper) ? c : c + step * d / (d - upper);
            int hi = Math.min(top, (int) Math.ceil(estimate + Services.PLATFORM.gradeWindowAbove()));
            int lo = Math.max(bottom, (int) Math.floor(estimate - Services.PLATFORM.gradeWindowBelow()));
            for (int y = hi; y >= lo; y--) {
                if (FormEval.eval(form, x, y, z) <= 0.0) continue;
                // A solid block under open ground is the surface; a solid window top may lie under more ground.
                if (y < hi || y == top || FormEval.eval(form, x, y + 1, z) <= 0.0) return y;
                break;
            }
            break;
        }
        for (int y = top; y >= bottom; y--) {
            if (FormEval.eval(form, x, y, z) > 0.0) return y;
        }
        return bottom - 1;
    }
}
