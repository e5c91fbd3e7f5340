package dev.pritavan.worldgen.bank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_4651;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6016;
import net.minecraft.class_6017;

/**
 * Places a small rock formation, either an irregular boulder or a spiked column,
 * and may put an optional topper block on the highest rock block of some columns.
 */
public class BankRockFeature extends class_3031<BankRockFeature.Config> {

	public BankRockFeature(Codec<Config> codec) {
		super(codec);
	}

	@Override
	public boolean method_13151(class_5821<Config> context) {
		class_5281 level = context.method_33652();
		class_5819 random = context.method_33654();
		Config config = context.method_33656();
		class_2338 origin = context.method_33655();

		// Highest rock y per column, keyed by the column's packed x and z with y fixed at 0, so
		// every block in a column updates one entry.
		java.util.Map<Long, Integer> columnTops = new java.util.HashMap<>();
		// Any style other than exactly "spike", including a misspelt one, builds a boulder.
		boolean placed = "spike".equals(config.style())
			? placeSpike(level, random, config, origin, columnTops)
			: placeBoulder(level, random, config, origin, columnTops);

		// Toppers are tried only when some rock block was written; a zero chance skips the loop
		// entirely.
		if (placed && config.topper().isPresent() && config.topperChance() > 0) {
			class_2338.class_2339 cursor = new class_2338.class_2339();
			for (var entry : columnTops.entrySet()) {
				// A draw at or above topperChance skips this column, so each column is tried once
				// and independently.
				if (random.method_43057() >= config.topperChance()) {
					continue;
				}
				// The key gives back x and z; the topper goes one block above the highest rock
				// block in that column.
				cursor.method_10103(class_2338.method_10061(entry.getKey()), entry.getValue() + 1,
					class_2338.method_10083(entry.getKey()));
				if (level.method_8320(cursor).method_26215()) { // only into open air above the rock
					class_2680 state = pickState(config.topper().get(), level, random, cursor);
					if (state.method_26184(level, cursor)) {
						level.method_8652(cursor, state, 2); // no neighbour updates
					}
				}
			}
		}
		return placed;
	}

	// A vertically flattened blob centred one block below the origin; a random
	// extra per column keeps the outline from being a perfect ellipsoid.
	private boolean placeBoulder(class_5281 level, class_5819 random, Config config, class_2338 origin, java.util.Map<Long, Integer> columnTops) {
		// Clamped so the loops below always cover at least a 3x3 footprint.
		int radius = Math.max(1, config.size().method_35008(random));
		class_2338 center = origin.method_10074();
		class_2338.class_2339 cursor = new class_2338.class_2339();
		boolean placedAny = false;
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) {
				int extra = random.method_43048(2); // ragged outline
				for (int dy = -1; dy <= radius; dy++) {
					// Doubling dy squared flattens the blob. With radius 3 and extra 0, the centre
					// column reaches dy 2 (8 <= 9) but not dy 3 (18 > 9); extra 1 raises the limit
					// to 10.
					if (dx * dx + dz * dz + (dy * dy * 2) > radius * radius + extra) {
						continue;
					}
					cursor.method_10103(center.method_10263() + dx, center.method_10264() + dy, center.method_10260() + dz);
					// Only the lowest layer, dy -1, may replace solid ground.
					if (placeBlock(level, random, config, cursor, dy < 0)) {
						placedAny = true;
						columnTops.merge(class_2338.method_10064(cursor.method_10263(), 0, cursor.method_10260()), cursor.method_10264(), Math::max);
					}
				}
			}
		}
		return placedAny;
	}

	// A column rising from below the origin, with up to two shorter columns beside it.
	private boolean placeSpike(class_5281 level, class_5819 random, Config config, class_2338 origin, java.util.Map<Long, Integer> columnTops) {
		// Each column gets one extra block because it starts below the origin. Size 6 gives
		// columns of 7, 4 (max(2,3)+1) and 3 (max(2,2)+1).
		int height = Math.max(2, config.size().method_35008(random));
		boolean placedAny = placeColumn(level, random, config, origin.method_10074(), height + 1, columnTops);
		if (height >= 3) { // a shorter column on a random horizontal side
			var side = class_2350.class_2353.field_11062.method_10183(random);
			placedAny |= placeColumn(level, random, config, origin.method_10074().method_10093(side), Math.max(2, height / 2) + 1, columnTops);
			if (height >= 5) {
				// The third column goes to one of two directions derived from the first side,
				// picked at random.
				var other = random.method_43056() ? side.method_10170() : side.method_10153();
				placedAny |= placeColumn(level, random, config, origin.method_10074().method_10093(other), Math.max(2, height / 3) + 1, columnTops);
			}
		}
		return placedAny;
	}

	/**
	 * Builds upward from base. If the base block is refused, nothing is placed and the result is
	 * false; a refusal higher up only ends the column there.
	 */
	private boolean placeColumn(class_5281 level, class_5819 random, Config config, class_2338 base, int height, java.util.Map<Long, Integer> columnTops) {
		class_2338.class_2339 cursor = new class_2338.class_2339();
		boolean placedAny = false;
		for (int dy = 0; dy < height; dy++) {
			cursor.method_10103(base.method_10263(), base.method_10264() + dy, base.method_10260());
			if (placeBlock(level, random, config, cursor, dy == 0)) { // dy==0 may replace solid ground so the column sits in the bed
				placedAny = true;
				columnTops.merge(class_2338.method_10064(cursor.method_10263(), 0, cursor.method_10260()), cursor.method_10264(), Math::max);
			} else if (dy > 0) {
				break; // hit a wall; the tip is lost, the rock stays
			} else {
				return false;
			}
		}
		return placedAny;
	}

	private boolean placeBlock(class_5281 level, class_5819 random, Config config, class_2338.class_2339 cursor, boolean base) {
		class_2680 existing = level.method_8320(cursor);
		// A position with any fluid in it is never written, not even for a base block.
		if (!existing.method_26227().method_15769()) {
			return false;
		}
		// Only a base block may replace solid ground; the rest goes into air or
		// replaceable blocks.
		if (!base && !existing.method_26215() && !existing.method_45474()) {
			return false;
		}
		// Flag 2, the same as for the topper.
		level.method_8652(cursor, pickState(config.block(), level, random, cursor), 2);
		return true;
	}

	private static class_2680 pickState(class_4651 provider, class_5281 level, class_5819 random, class_2338 pos) {
		return provider.method_23455(random, pos);
	}

	/**
	 * @param block   what the rocks are made of
	 * @param style   {@code boulder} (irregular heap, the default) or {@code spike}
	 * @param size    radius (boulder) or height (spike) in blocks, 1-8
	 * @param topper  an optional block placed on top of the rock; may be absent
	 * @param topperChance chance per rock column of placing the topper, 0-1
	 */
	public record Config(class_4651 block, String style, class_6017 size, Optional<class_4651> topper, float topperChance) implements class_3037 {
		/**
		 * Size samples must stay within 1 to 8, or the config fails to decode.
		 */
		private static final Codec<class_6017> SIZE_CODEC = class_6017.method_35004(1, 8);

		/**
		 * Omitted fields default to style boulder, a constant size of 2, no topper and a topper
		 * chance of 0.
		 */
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			class_4651.field_24937.fieldOf("block").forGetter(Config::block),
			Codec.STRING.optionalFieldOf("style", "boulder").forGetter(Config::style),
			SIZE_CODEC.optionalFieldOf("size", class_6016.method_34998(2)).forGetter(Config::size),
			class_4651.field_24937.optionalFieldOf("topper").forGetter(Config::topper),
			Codec.floatRange(0, 1).optionalFieldOf("topper_chance", 0F).forGetter(Config::topperChance)
		).apply(instance, Config::new));
	}
}
