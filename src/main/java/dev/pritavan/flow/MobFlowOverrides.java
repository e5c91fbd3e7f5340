package dev.pritavan.flow;

import dev.pritavan.Constants;
import dev.pritavan.fabric.StreamsConfigFabric;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Per-entity-type overrides of whether an entity holds its place in a current or is pushed by it,
 * from the {@code mobFlowOverrides} setting: a comma-separated list of {@code type=hold} and
 * {@code type=push} entries such as {@code "minecraft:cod=push, minecraft:turtle=hold"}; a type
 * without a namespace is in {@code minecraft}. An entry wins over the water-mob rule. The setting
 * is parsed again whenever its value changes.
 */
public final class MobFlowOverrides {

    /** A setting value and the entries read from it: true holds, false is pushed. */
    private record Parsed(String spec, Map<String, Boolean> entries) {}

    private static volatile Parsed parsed = new Parsed("", Map.of());

    private MobFlowOverrides() {}

    /** Whether any override is set; the cheap test made before {@link #verdict}. */
    public static boolean any() {
        return !current().isEmpty();
    }

    /** TRUE when the type holds in the current, FALSE when it is pushed, null when it has no entry. */
    public static Boolean verdict(String entityTypeId) {
        return current().get(entityTypeId);
    }

    private static Map<String, Boolean> current() {
        String spec = StreamsConfigFabric.mobFlowOverrides();
        Parsed p = parsed;
        if (!p.spec().equals(spec)) {
            p = new Parsed(spec, parse(spec));
            parsed = p;
        }
        return p.entries();
    }

    /**
     * The entries of a setting value by type id. An entry that does not read as
     * {@code namespace:path=hold|push} is logged and skipped.
     */
    static Map<String, Boolean> parse(String spec) {
        Map<String, Boolean> entries = new HashMap<>();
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
            if (!type.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")
                    || !(verdict.equals("hold") || verdict.equals("push"))) {
                Constants.LOG.warn("Mob flow override '{}' skipped: expected type=hold or type=push", entry);
                continue;
            }
            entries.put(type, verdict.equals("hold"));
        }
        return Map.copyOf(entries);
    }
}
