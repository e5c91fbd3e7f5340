package dev.pritavan.worldgen.bank;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2378;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * An entry of the {@code pritavan:bank_style} registry: which biomes a style
 * applies to, and which blocks make up its bed, waterline and bank zones.
 */
public record BankStyle(
	// Biomes and tags this style applies to.
	List<class_2960> biomes,
	List<class_6862<class_1959>> tags,
	boolean enabled,
	// Materials per zone. zoneBlock picks from a list by a 0-1 fraction, so a
	// one-element list applies throughout.
	List<class_2680> bed,
	List<class_2680> waterline,
	List<class_2680> bank,
	boolean bedEnabled,
	boolean waterlineEnabled,
	boolean bankEnabled,
	int waterlineBelow,
	int waterlineAbove,
	float underwaterNoise,
	float aboveWaterNoise,
	// Biomes and tags this style never applies to.
	List<class_2960> excludeBiomes,
	List<class_6862<class_1959>> excludeTags,
	// In [-1,1]; negative means derive from the biome's tags (see cohesionOr).
	float cohesion,
	// Used instead of the bed list for point bars when not empty.
	List<class_2680> pointBar
) {
	/** Key of the bank style registry. */
	public static final class_5321<class_2378<BankStyle>> REGISTRY_KEY =
		class_5321.method_29180(class_2960.method_60655("pritavan", "bank_style"));

	/** Zone indices for {@link #zoneEnabled} and {@link #zoneBlock}. */
	public static final int BED = 0, WATERLINE = 1, BANK = 2;

	/** Id that style files use for the {@link #CHAMELEON} sentinel. */
	public static final class_2960 CHAMELEON_ID = class_2960.method_60655("pritavan", "chameleon");
	/**
	 * Sentinel state that styles may put into any row. Any state of this block counts as the
	 * sentinel (see isChameleon). A style naming the block by its real id therefore gets
	 * chameleon behaviour, and it encodes back as CHAMELEON_ID.
	 */
	public static final class_2680 CHAMELEON = class_2246.field_10369.method_9564();

	/** A single block id, or {@link #CHAMELEON_ID} for the chameleon sentinel. */
	private static final Codec<class_2680> BLOCK = class_2960.field_25139.comapFlatMap(
		id -> {
			if (CHAMELEON_ID.equals(id)) return DataResult.success(CHAMELEON);
			var block = class_7923.field_41175.method_17966(id).orElse(null);
			// Decodes to the block's default state only, so a list entry can never carry block
			// properties.
			return block == null ? DataResult.error(() -> "Unknown block: " + id) : DataResult.success(block.method_9564());
		},
		state -> isChameleon(state) ? CHAMELEON_ID : class_7923.field_41175.method_10221(state.method_26204())
	);
	/**
	 * Compares the block, not the exact state, and returns false for null.
	 */
	public static boolean isChameleon(class_2680 state) {
		return state != null && state.method_27852(class_2246.field_10369);
	}

	// Either a single block or a list of blocks.
	private static final Codec<List<class_2680>> BLOCK_LIST = Codec.either(BLOCK, BLOCK.listOf())
		.xmap(either -> either.map(List::of, list -> list),
			list -> list.size() == 1 ? Either.left(list.get(0)) : Either.right(list));

	// The style's fields without cohesion and point_bar; CODEC below adds those.
	private static final MapCodec<BankStyle> SKIN_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
		class_2960.field_25139.listOf().optionalFieldOf("biomes", List.of()).forGetter(BankStyle::biomes),
		class_6862.method_40090(class_7924.field_41236).listOf().optionalFieldOf("tags", List.of()).forGetter(BankStyle::tags),
		Codec.BOOL.optionalFieldOf("enabled", true).forGetter(BankStyle::enabled),
		BLOCK_LIST.optionalFieldOf("bed", List.of(class_2246.field_10255.method_9564())).forGetter(BankStyle::bed),
		BLOCK_LIST.optionalFieldOf("waterline", List.of(class_2246.field_10253.method_9564())).forGetter(BankStyle::waterline),
		BLOCK_LIST.optionalFieldOf("bank", List.of(CHAMELEON)).forGetter(BankStyle::bank),
		Codec.BOOL.optionalFieldOf("bed_enabled", true).forGetter(BankStyle::bedEnabled),
		Codec.BOOL.optionalFieldOf("waterline_enabled", true).forGetter(BankStyle::waterlineEnabled),
		Codec.BOOL.optionalFieldOf("bank_enabled", true).forGetter(BankStyle::bankEnabled),
		Codec.INT.optionalFieldOf("waterline_below", 1).forGetter(BankStyle::waterlineBelow),
		Codec.INT.optionalFieldOf("waterline_above", 1).forGetter(BankStyle::waterlineAbove),
		Codec.floatRange(0, 1).optionalFieldOf("underwater_noise", 0.18F).forGetter(BankStyle::underwaterNoise),
		Codec.floatRange(0, 1).optionalFieldOf("above_water_noise", 0.18F).forGetter(BankStyle::aboveWaterNoise),
		class_2960.field_25139.listOf().optionalFieldOf("exclude_biomes", List.of()).forGetter(BankStyle::excludeBiomes),
		class_6862.method_40090(class_7924.field_41236).listOf().optionalFieldOf("exclude_tags", List.of()).forGetter(BankStyle::excludeTags)
	).apply(instance, (biomes, tags, enabled, bed, waterline, bank, bedEnabled, waterlineEnabled, bankEnabled,
		waterlineBelow, waterlineAbove, underwaterNoise, aboveWaterNoise, excludeBiomes, excludeTags) ->
		// cohesion -1: derive from the biome's tags
		new BankStyle(biomes, tags, enabled, bed, waterline, bank, bedEnabled, waterlineEnabled, bankEnabled,
			waterlineBelow, waterlineAbove, underwaterNoise, aboveWaterNoise, excludeBiomes, excludeTags, -1, List.of())));

	/**
	 * Split in two because a record codec group takes at most 16 fields, and this record has 17.
	 * The skin's fields are encoded in the same map as cohesion and point_bar.
	 */
	public static final Codec<BankStyle> CODEC = RecordCodecBuilder.create(instance -> instance.group(
		SKIN_CODEC.forGetter(style -> style),
		Codec.floatRange(-1, 1).optionalFieldOf("cohesion", -1F).forGetter(BankStyle::cohesion),
		BLOCK_LIST.optionalFieldOf("point_bar", List.of()).forGetter(BankStyle::pointBar)
	).apply(instance, (skin, cohesion, pointBar) -> new BankStyle(
		skin.biomes(), skin.tags(), skin.enabled(), skin.bed(), skin.waterline(), skin.bank(),
		skin.bedEnabled(), skin.waterlineEnabled(), skin.bankEnabled(), skin.waterlineBelow(), skin.waterlineAbove(),
		skin.underwaterNoise(), skin.aboveWaterNoise(), skin.excludeBiomes(), skin.excludeTags(), cohesion, pointBar)));

	// Biome tag groups that set the fallback cohesion in cohesionOf.
	private static final List<class_6862<class_1959>> LOOSE_TAGS = List.of(
		tag("minecraft:is_beach"), tag("minecraft:is_badlands"), tag("minecraft:is_savanna"),
		tag("c:is_sandy"), tag("c:is_desert"), tag("c:is_beach"), tag("c:is_badlands"), tag("c:is_savanna"),
		tag("forge:is_sandy"), tag("forge:is_desert"), tag("forge:is_beach"), tag("forge:is_savanna"));
	private static final List<class_6862<class_1959>> GRAVEL_TAGS = List.of(
		tag("c:is_stony_shores"), tag("forge:is_stony_shores"));
	private static final List<class_6862<class_1959>> COHESIVE_TAGS = List.of(
		tag("minecraft:is_forest"), tag("minecraft:is_taiga"), tag("minecraft:is_jungle"),
		tag("c:is_swamp"), tag("c:is_jungle"), tag("c:is_wet"), tag("c:is_mangrove"), tag("c:is_lush"),
		tag("forge:is_swamp"), tag("forge:is_wet"));
	private static final List<class_6862<class_1959>> DRY_TAGS = List.of(
		tag("c:is_dry"), tag("forge:is_dry"));
	private static final List<class_6862<class_1959>> RIVER_TAGS = List.of(
		tag("minecraft:is_river"), tag("c:is_river"), tag("forge:is_river"));
	private static final List<class_6862<class_1959>> MOUNTAIN_TAGS = List.of(
		tag("minecraft:is_mountain"), tag("minecraft:is_hill"), // hills count with mountains
		tag("c:is_mountain"), tag("forge:is_mountain"));

	/** This style's cohesion if set, else {@link #cohesionOf} by tag. */
	public double cohesionOr(class_6880<class_1959> biome) {
		// Any negative value, not only -1, falls back to the biome's tags. For example, -0.5
		// behaves like an unset value.
		return cohesion >= 0 ? cohesion : cohesionOf(biome);
	}

	/** Fallback cohesion 0-1 from the biome's tags; the first matching group wins, else 0.6. */
	public static double cohesionOf(class_6880<class_1959> biome) {
		// Order decides ties. A biome tagged both beach and forest gets 0, and a river that is
		// also a jungle gets 0.3.
		if (anyTag(biome, LOOSE_TAGS)) return 0;
		if (anyTag(biome, GRAVEL_TAGS)) return 0.3;
		if (anyTag(biome, RIVER_TAGS)) return 0.3;
		if (anyTag(biome, COHESIVE_TAGS)) return 1;
		if (anyTag(biome, DRY_TAGS)) return 0.15;
		if (anyTag(biome, MOUNTAIN_TAGS)) return 0.8;
		return 0.6;
	}

	private static boolean anyTag(class_6880<class_1959> biome, List<class_6862<class_1959>> tags) {
		for (var tag : tags) {
			if (biome.method_40220(tag)) return true;
		}
		return false;
	}

	/**
	 * The id must contain ':'. Without one, indexOf returns -1 and substring throws.
	 */
	private static class_6862<class_1959> tag(String id) {
		int split = id.indexOf(':');
		return class_6862.method_40092(class_7924.field_41236,
			class_2960.method_60655(id.substring(0, split), id.substring(split + 1)));
	}

	/** Whether a zone (see the constants) runs at all. */
	public boolean zoneEnabled(int zone) {
		// Any zone value other than BED or WATERLINE is treated as BANK.
		return zone == BED ? bedEnabled : zone == WATERLINE ? waterlineEnabled : bankEnabled;
	}

	/** The block for a zone at a fraction in [0,1) along its list, or null if the list is empty. */
	public class_2680 zoneBlock(int zone, double fraction) {
		return zoneBlock(zone, fraction, false);
	}

	public class_2680 zoneBlock(int zone, double fraction, boolean sandbar) {
		// On a sandbar the point bar list replaces the bed list when it has any blocks.
		java.util.List<class_2680> row = zone == BED ? sandbar && !pointBar.isEmpty() ? pointBar : bed
			: zone == WATERLINE ? waterline : bank;
		if (row.isEmpty()) return null; // no material for this zone
		// Only the upper end is clamped. With 3 blocks, fraction 0.5 picks index 1, and fraction
		// 1.0 would give 3 but picks index 2.
		return row.get(Math.min(row.size() - 1, (int) (fraction * row.size())));
	}

	/** Matches a concrete biome by id. */
	public boolean matchesExact(class_5321<class_1959> biome) {
		// A null key never matches.
		return biome != null && biomes.contains(biome.method_29177());
	}

	/** Matches when EVERY listed tag applies (AND); never matches with no tags. */
	public boolean matchesTags(class_6880<class_1959> biome) {
		if (tags.isEmpty()) return false;
		for (var tag : tags) {
			if (!biome.method_40220(tag)) return false;
		}
		return true;
	}

	/** Whether the biome is excluded by id or by any exclude tag. */
	public boolean excluded(class_6880<class_1959> biome) {
		// A biome without a key is checked against the exclude tags only.
		var id = biome.method_40230().orElse(null);
		if (id != null && excludeBiomes.contains(id.method_29177())) return true;
		for (var tag : excludeTags) {
			if (biome.method_40220(tag)) return true;
		}
		return false;
	}
}
