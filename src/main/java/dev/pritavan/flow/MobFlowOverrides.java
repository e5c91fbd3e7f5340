package dev.pritavan.flow;

import dev.pritavan.Constants;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-entity-type overrides of whether an entity holds its place in a current or is pushed by it.
 * They come from a settings value, a comma-separated list of {@code type=hold} and
 * {@code type=push} entries such as {@code "minecraft:cod=push, minecraft:boat=hold"}; a type
 * without a namespace is in {@code minecraft}. An entry wins over the water-mob rule.
 */
public final class MobFlowOverrides {

    /** The entries by type id: true holds, false is pushed. Replaced whole on each parse. */
    private static volatile Map<String, Boolean> entries = Map.of();

    private MobFlowOverrides() {}

    /**
     * Replaces the entries with those of a settings value. An entry that does not read as
     * {@code namespace:path=hold|push} is logged and skipped.
     */
    public static void parse(String spec) {
        Map<String, Boolean> parsed = new HashMap<>();
        if (spec != null) {
            for (String raw : spec.split(",")) {
                String entry = raw.trim();
                if (entry.isEmpty()) {
                    continue;
                }
                int eq = entry.indexOf('=');
                String type = eq < 0 ? "" : entry.substring(0, eq).trim().toLowerCase(Locale.ROOT);
                String verdict = eq < 0 ? "" : entry.substring(eq + 1).trim().toLowerCase(Locale.ROOT);
                if (!type.contains(":")) {
                    type = "minecraft:" + type;
                }
                boolean validType = type.matches("[a-z0-9_.-]+:[a-z0-9_./-]+");
                if (!validType || !(verdict.equals("hold") || verdict.equals("push"))) {
                    Constants.LOG.warn("Mob flow override '{}' skipped: expected type=hold or type=push", entry);
                    continue;
                }
                parsed.put(type, verdict.equals("hold"));
            }
        }
        entries = Map.copyOf(parsed);
    }

    /** Whether any override is set; the cheap test made before {@link #verdict}. */
    public static boolean any() {
        return !entries.isEmpty();
    }

    /** TRUE when the type holds in the current, FALSE when it is pushed, null when it has no entry. */
    public static Boolean verdict(String entityTypeId) {
        return entries.get(entityTypeId);
    }
}
