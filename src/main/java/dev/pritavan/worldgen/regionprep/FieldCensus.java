package dev.pritavan.worldgen.regionprep;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.class_6910;

import org.slf4j.Logger;

/**
 * Density-tree node census. Walks the tree via the visitor ({@code method_40469}), counting
 * node kinds and flagging any it does not recognize. The visitor returns every node unchanged.
 * Under {@code -Dpritavan.prepdiag=true} the census is logged on the {@code [SR-PREP]}
 * channel.
 */
public final class FieldCensus {

	/** Node kinds that are recognized; anything else is flagged. */
	private static final Set<String> RECOGNIZED_NODE_KINDS = Set.of(
			"Constant", "YClampedGradient", "Ap2", "MulOrAdd", "Mapped", "Noise",
			"ShiftedNoise", "Shift", "ShiftA", "ShiftB", "RangeChoice", "Clamp", "Spline",
			"BlendAlpha", "BlendOffset", "BlendDensity", "Marker", "MarkerOrMarked",
			"HolderHolder", "WeirdScaledSampler");

	private FieldCensus() {}

	/** @param supported no unrecognized node kind was found ({@code unrecognized} empty)
	 *  @param totalNodes number of nodes visited
	 *  @param counts per-kind node counts (ordered by kind name)
	 *  @param unrecognized kinds outside {@link #RECOGNIZED_NODE_KINDS}, first-seen order */
	public record Result(boolean supported, int totalNodes,
			Map<String, Integer> counts, List<String> unrecognized) {}

	/** Walks {@code root} and tallies node kinds. The visitor returns each node unchanged.
	 *  A tree that rejects the walk is reported unsupported rather than thrown. */
	public static Result scan(class_6910 root) {
		TreeMap<String, Integer> counts = new TreeMap<>();
		List<String> unrecognized = new ArrayList<>();
		int[] total = new int[1]; // array so the visitor lambda can count
		try {
			// Dedupes so each unrecognized kind is listed once, in first-seen order, with the
			// class name of its first node.
			LinkedHashMap<String, Boolean> flagged = new LinkedHashMap<>();
			root.method_40469(node -> {
				total[0]++;
				String kind = nodeKind(node);
				// Unrecognized kinds are counted here too, so counts always sum to totalNodes.
				counts.merge(kind, 1, Integer::sum);
				if (!RECOGNIZED_NODE_KINDS.contains(kind) && flagged.putIfAbsent(kind, Boolean.TRUE) == null) {
					unrecognized.add(kind + " (" + node.getClass().getName() + ")");
				}
				return node;
			});
		} catch (RuntimeException e) {
			// Counts gathered before the failure are kept, and total covers only nodes visited
			// until then.
			unrecognized.add("tree rejected visitor walk: " + e);
			// Reported unsupported even if every kind seen so far was recognized.
			return new Result(false, total[0], counts, unrecognized);
		}
		return new Result(unrecognized.isEmpty(), total[0], counts, unrecognized);
	}

	/** Scans and, when enabled, logs the {@code [SR-PREP]} census report: per-node-kind counts
	 *  plus the supported verdict and any unrecognized kinds. */
	public static Result scanWithDiag(class_6910 root, Logger log) {
		Result result = scan(root);
		// The scan always runs; the system property only controls logging.
		if (Boolean.getBoolean("pritavan.prepdiag")) {
			log.info("[SR-PREP] density tree: {} nodes, supported={}", result.totalNodes(), result.supported());
			for (var e : result.counts().entrySet()) {
				log.info("[SR-PREP]   {} x{}{}", e.getKey(), e.getValue(),
						RECOGNIZED_NODE_KINDS.contains(e.getKey()) ? "" : "  <-- UNRECOGNIZED");
			}
			for (String u : result.unrecognized()) log.info("[SR-PREP]   unrecognized: {}", u);
		}
		return result;
	}

	private static String nodeKind(class_6910 node) {
		String simple = node.getClass().getSimpleName();
		// Anonymous classes have an empty simple name. The fallback keeps the text after the last
		// dot, for example "pkg.Outer$1" gives "Outer$1".
		if (simple.isEmpty()) {
			String full = node.getClass().getName();
			int dot = full.lastIndexOf('.');
			simple = dot >= 0 ? full.substring(dot + 1) : full;
		}
		return simple;
	}
}
