package dev.pritavan.worldgen.bank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1959;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/** Which placed features a bank deposit borrows, the biomes that get it, and the chance it applies. */
public record BankFeature(List<class_2960> features, List<class_2960> biomes,
                          List<class_6862<class_1959>> tags, List<class_2960> excludeBiomes,
                          List<class_6862<class_1959>> excludeTags, int chance) {
    /**
     * Key of the data registry that holds bank deposit entries.
     */
    public static final class_5321<class_2378<BankFeature>> REGISTRY_KEY =
            class_5321.method_29180(class_2960.method_60655("pritavan", "bank_feature"));

    /**
     * chance must lie between 0 and 100 and defaults to 100. Every list except features may be
     * left out and then reads as empty.
     */
    public static final Codec<BankFeature> CODEC = RecordCodecBuilder.create(i -> i.group(
            class_2960.field_25139.listOf().fieldOf("features").forGetter(BankFeature::features),
            class_2960.field_25139.listOf().optionalFieldOf("biomes", List.of()).forGetter(BankFeature::biomes),
            class_6862.method_40090(class_7924.field_41236).listOf().optionalFieldOf("tags", List.of()).forGetter(BankFeature::tags),
            class_2960.field_25139.listOf().optionalFieldOf("exclude_biomes", List.of()).forGetter(BankFeature::excludeBiomes),
            class_6862.method_40090(class_7924.field_41236).listOf().optionalFieldOf("exclude_tags", List.of()).forGetter(BankFeature::excludeTags),
            Codec.intRange(0, 100).optionalFieldOf("chance", 100).forGetter(BankFeature::chance)
    ).apply(i, BankFeature::new));

    /** Whether this deposit applies in {@code biome} ({@code key} is the biome's registry key and may be null). An
        exclusion wins; an entry with no biomes and no tags applies everywhere; otherwise a listed biome id matches, or
        else the biome must carry every listed tag. */
    public boolean matches(class_6880<class_1959> biome, class_5321<class_1959> key) {
        // Exclusions are checked first. Without a key, only the excluded tags can rule a biome
        // out.
        if (key != null && excludeBiomes.contains(key.method_29177())) return false;
        for (class_6862<class_1959> tag : excludeTags) {
            if (biome.method_40220(tag)) return false;
        }
        if (biomes.isEmpty() && tags.isEmpty()) return true;
        // A listed biome id is enough on its own, even when tags are also listed.
        if (key != null && biomes.contains(key.method_29177())) return true;
        if (tags.isEmpty()) return false;
        // The tags must all match, not just one. If only biomes were listed and none matched, the
        // result is false.
        for (class_6862<class_1959> tag : tags) {
            if (!biome.method_40220(tag)) return false;
        }
        return true;
    }
}
