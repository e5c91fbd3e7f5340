package dev.pritavan.worldgen.bank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_3492;
import net.minecraft.class_3499;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_7923;

/**
 * Places bank blocks from a baked template, with optional random rotation and mirror. Each
 * cluster draws one variant (an id→id palette swap) from the configured list and applies it to
 * the whole template.
 *
 * <p>A cluster is placed whole or not at all: template cells landing on solid, non-replaceable
 * terrain (or on fluid when {@code placeInWater} is off) are skipped, the cluster is rejected when
 * more than half of its y≥0 cells are blocked that way, and it is only placed when one of its
 * lowest cells stands on a block with a full solid top face.</p>
 */
public class BankTemplateFeature extends class_3031<BankTemplateFeature.Config> {

	/** Branch currently placing, per thread. Records capture it when placed. */
	public static final ThreadLocal<String> PLACING_BRANCH = ThreadLocal.withInitial(() -> "?");

	/**
	 * Every placed cluster, oldest first. Bounded — oldest records are dropped past
	 * {@link #MAX_JOURNAL_SIZE}.
	 */
	public static final ConcurrentLinkedDeque<PlacedRecord> JOURNAL
			= new ConcurrentLinkedDeque<>();
	/** Most PlacedRecords retained (oldest dropped). */
	private static final int MAX_JOURNAL_SIZE = 2048;

	public BankTemplateFeature(Codec<Config> codec) {
		super(codec);
	}

	@Override
	public boolean method_13151(class_5821<Config> context) {
		class_5281 level = context.method_33652();
		class_5819 random = context.method_33654();
		Config config = context.method_33656();
		class_2338 origin = context.method_33655();
		// An empty template is refused before any random draw, so it consumes nothing from the
		// generator.
		if (config.blocks().isEmpty()) return false;

		// Draw order (rotation, then mirror coin, then variant index) decides which cluster a
		// given random sequence yields. The mirror coin is only drawn when mirror is enabled,
		// because the && short-circuits.
		class_2470 rotation = config.rotate() ? class_2470.method_16548(random) : class_2470.field_11467;
		class_2415 mirror = config.mirror() && random.method_43056() ? class_2415.field_11301 : class_2415.field_11302;
		class_3492 settings = new class_3492().method_15123(rotation).method_15125(mirror);
		// One variant per cluster: the whole bank adopts a single palette (never a per-block
		// scatter, which would stop reading as a consistent bank).
		Map<class_2960, class_2960> swaps = config.variants().isEmpty() ? Map.of()
				: config.variants().get(random.method_43048(config.variants().size()));

		// Pass 1 — resolve every template block onto its position, and count how many of the
		// y≥0 cells are blocked. No writes yet.
		class_2338.class_2339 below = new class_2338.class_2339();
		List<class_2338> positions = new ArrayList<>(config.blocks().size());
		List<class_2680> states = new ArrayList<>(config.blocks().size());
		int aboveSeaNonAir = 0;
		int aboveSeaBuried = 0;
		for (Placed placed : config.blocks()) {
			// The offset is rotated and mirrored by the settings around the template origin before
			// being shifted to the world origin.
			class_2338 pos = origin.method_10081(class_3499.method_15171(settings, placed.offset()));
			class_2680 original = level.method_8320(pos);
			boolean wet = !original.method_26227().method_15769();
			// Every y≥0 template cell counts toward the total, placeable or not. Blocked cells
			// below y 0 are skipped without being counted.
			if (placed.offset().method_10264() >= 0) aboveSeaNonAir++;
			// Only air/replaceable blocks, or fluid when water placement is enabled, may be replaced.
			if (wet ? !config.placeInWater() : (!original.method_26215() && !original.method_45474())) {
				// This feeds the half-blocked rejection. With 10 cells at y≥0 and 5 blocked, 5*2 >
				// 10 is false and the cluster proceeds. A sixth blocked cell rejects it, so
				// exactly half passes.
				if (placed.offset().method_10264() >= 0) aboveSeaBuried++;
				continue;
			}
			positions.add(pos.method_10062());
			states.add(resolveVariant(placed.state(), swaps, settings));
		}

		// Reject the cluster when nothing can be placed or more than half of its y≥0 cells are blocked.
		if (positions.isEmpty() || aboveSeaBuried * 2 > aboveSeaNonAir) return false;

		// Supported only if some block in the lowest layer has a solid top face beneath it.
		int minY = positions.stream().mapToInt(class_2382::method_10264).min().orElse(0);
		// The lowest layer is taken from placeable cells only. If the template's bottom row was
		// blocked, support is checked under the lowest row that will actually be written.
		boolean grounded = false;
		for (class_2338 pos : positions) {
			if (pos.method_10264() != minY) continue;
			below.method_10103(pos.method_10263(), pos.method_10264() - 1, pos.method_10260());
			class_2680 floor = level.method_8320(below);
			if (floor.method_26206(level, below, class_2350.field_11036)) { grounded = true; break; }
		}
		if (!grounded) return false;

		// Writes happen only after every check passed, so a rejected cluster leaves the level
		// untouched.
		for (int i = 0; i < positions.size(); i++) {
			level.method_8652(positions.get(i), states.get(i), 2);
		}
		// The blocked y≥0 count is stored as the record's cutCells.
		recordPlacement(origin, positions, states, aboveSeaBuried);
		return true;
	}

	/**
	 * Appends one placement record and trims the journal to its bound. Called once per
	 * fully-placed cluster.
	 */
	private static void recordPlacement(class_2338 origin, List<class_2338> positions,
										List<class_2680> states, int cutCells) {
		// The lists are copied so the record doesn't share them with the caller. Add and trim are
		// not atomic together, so concurrent placements may briefly overshoot the bound before a
		// trim. size() walks the whole deque.
		JOURNAL.addLast(new PlacedRecord(origin, List.copyOf(positions),
				List.copyOf(states), cutCells, PLACING_BRANCH.get()));
		while (JOURNAL.size() > MAX_JOURNAL_SIZE) JOURNAL.pollFirst();
	}

	/**
	 * Read-only check mirroring the placement gate: the fraction of the template's y ≥ 0 blocks
	 * that could be placed if rooted at {@code origin}, ignoring rotation/mirror.
	 * @return fit fraction in [0,1]; 0 when the template has no y ≥ 0 blocks.
	 */
	public static double fitFractionAt(class_5281 level, class_2338 origin, Config config) {
		int fit = 0;
		int total = 0;
		class_2338.class_2339 cursor = new class_2338.class_2339();
		for (Placed placed : config.blocks()) {
			if (placed.offset().method_10264() < 0) continue;
			total++;
			// Offsets are added unrotated, so this can disagree with an actual placement that used
			// a rotation or mirror. The placement gate corresponds to a fraction below 0.5; for
			// example, 3 of 4 fitting gives 0.75.
			cursor.method_10103(origin.method_10263() + placed.offset().method_10263(), origin.method_10264() + placed.offset().method_10264(),
					origin.method_10260() + placed.offset().method_10260());
			class_2680 original = level.method_8320(cursor);
			boolean wet = !original.method_26227().method_15769();
			boolean standsIn = wet ? config.placeInWater() : (original.method_26215() || original.method_45474());
			if (standsIn) fit++;
		}
		return total == 0 ? 0d : (double) fit / total;
	}

	private static class_2680 resolveVariant(class_2680 state, Map<class_2960, class_2960> variants, class_3492 settings) {
		// Keys are block registry ids. Blocks absent from the swap map keep their template state.
		class_2960 id = variants.get(class_7923.field_41175.method_10221(state.method_26204()));
		if (id != null) {
			// An id with no registered block leaves the template state unswapped.
			class_2248 block = class_7923.field_41175.method_17966(id).orElse(null);
			if (block != null) {
				class_2680 swapped = block.method_9564();
				// Carry the template block's properties across the swap (cobble stairs → mossy stairs).
				for (class_2769<?> property : state.method_28501()) {
					// Only properties the target block also has are carried over; the rest keep
					// the target's defaults.
					if (swapped.method_28498(property)) swapped = copyProperty(swapped, state, property);
				}
				state = swapped;
			}
		}
		if (state.method_28498(class_2741.field_12514)) {
			state = state.method_11657(class_2741.field_12514, true);
		}
		// Rotation and mirror apply after the swap, so carried-over directional properties turn
		// with the template.
		return state.method_26185(settings.method_15114()).method_26186(settings.method_15113());
	}

	private static <T extends Comparable<T>> class_2680 copyProperty(class_2680 to, class_2680 from, class_2769<T> property) {
		return to.method_11657(property, from.method_11654(property));
	}

	/** The placed blocks of one cluster: post-variant states at their absolute positions,
	 *  tagged with the branch that placed them. */
	public record PlacedRecord(class_2338 origin, List<class_2338> cells,
							   List<class_2680> states, int cutCells, String branch) {}

	/** One template block: an offset from the template origin and the state it carries. */
	public record Placed(class_2338 offset, class_2680 state) {
		static final Codec<Placed> CODEC = RecordCodecBuilder.create(instance ->
				instance.group(
						class_2338.field_25064.fieldOf("pos").forGetter(Placed::offset),
						class_2680.field_24734.fieldOf("state").forGetter(Placed::state)
				).apply(instance, Placed::new));
	}

	public record Config(List<Placed> blocks, boolean rotate, boolean mirror,
						 List<Map<class_2960, class_2960>> variants, boolean placeInWater) implements class_3037 {
		/**
		 * Omitted fields default to rotate and mirror on, no variants, and water placement off.
		 */
		public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance ->
				instance.group(
						Placed.CODEC.listOf().fieldOf("blocks").forGetter(Config::blocks),
						Codec.BOOL.optionalFieldOf("rotate", true).forGetter(Config::rotate),
						Codec.BOOL.optionalFieldOf("mirror", true).forGetter(Config::mirror),
						Codec.unboundedMap(class_2960.field_25139, class_2960.field_25139).listOf().optionalFieldOf("variants", List.of()).forGetter(Config::variants),
						Codec.BOOL.optionalFieldOf("place_in_water", false).forGetter(Config::placeInWater)
				).apply(instance, Config::new));

		/** Constructor with water placement off. */
		public Config(List<Placed> blocks, boolean rotate, boolean mirror,
					  List<Map<class_2960, class_2960>> variants) {
			this(blocks, rotate, mirror, variants, false);
		}
	}
}
