package dev.pritavan.worldgen;

import dev.pritavan.platform.Services;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1959;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7924;

/**
 * The stream-biome blacklist: a biome is blocked for streams when it carries the
 * {@link #NO_STREAMS} tag or matches the configured blacklist (biome tags,
 * namespaces or explicit biome ids).
 */
public final class StreamBiomeBlacklist {

    /** Zero streams in this biome. Datapacks may add any biome to it; {@link #isBlocked} honours the tag directly. */
    public static final class_6862<class_1959> NO_STREAMS =
            class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("pritavan", "no_streams"));

    /** The last-seen spec string, so the parsed sets re-derive only when the configured spec changes.
     *  Volatile — the sets are read lock-free by {@link #isBlocked}. */
    private static volatile String lastSpec;
    /**
     * Each set is replaced wholesale by reloadConfig and never mutated after it is published.
     */
    private static volatile Set<class_2960> blockedIds = Set.of();
    private static volatile Set<String> blockedNamespaces = Set.of();
    private static volatile List<class_6862<class_1959>> blockedTags = List.of();

    private StreamBiomeBlacklist() {
    }

    public static boolean isBlocked(class_6880<class_1959> entry) {
        // The tag check comes before any config work, so datapack-tagged biomes are blocked even
        // with an empty spec.
        if (entry.method_40220(NO_STREAMS)) return true;
        // Called on every check; it costs one string comparison unless the spec changed.
        reloadConfig();
        List<class_6862<class_1959>> tags = blockedTags;
        for (int i = 0; i < tags.size(); i++) {
            if (entry.method_40220(tags.get(i))) return true;
        }
        Set<class_2960> ids = blockedIds;
        Set<String> namespaces = blockedNamespaces;
        // Fast exit that skips the registry-key lookup when only tags are configured.
        if (ids.isEmpty() && namespaces.isEmpty()) return false;
        // An entry without a registry key can only be blocked by tags.
        class_5321<class_1959> key = entry.method_40230().orElse(null);
        return key != null && (ids.contains(key.method_29177()) || namespaces.contains(key.method_29177().method_12836()));
    }

    /**
     * Re-derive the parsed sets only when the configured spec changes.
     *
     * <p><b>Spec forms</b> (comma-separated entries, whitespace-trimmed, empty entries skipped):
     *
     * <ul>
     *   <li>{@code #}{@code namespace:path} — a biome tag. A malformed tag id is dropped.</li>
     *   <li>{@code namespace:*} — every biome id under that namespace.</li>
     *   <li>a bare token with no colon — also a namespace.</li>
     *   <li>anything else — an explicit biome id; a malformed id is dropped.</li>
     * </ul>
     */
    private static void reloadConfig() {
        String spec = Services.PLATFORM.streamBiomeBlacklist();
        // A null spec is treated as empty. Because lastSpec starts null, the first call still
        // parses and publishes empty sets.
        if (spec == null) spec = "";
        if (spec.equals(lastSpec)) return;
        Set<class_2960> ids = new HashSet<>();
        Set<String> namespaces = new HashSet<>();
        List<class_6862<class_1959>> tags = new ArrayList<>();
        for (String raw : spec.split(",")) {
            String entry = raw.trim();
            if (entry.isEmpty()) continue;
            // The tag branch is tested first, so "#ns:*" becomes a tag id, not a namespace.
            if (entry.startsWith("#")) {
                class_2960 tagId = class_2960.method_12829(entry.substring(1));
                if (tagId != null) tags.add(class_6862.method_40092(class_7924.field_41236, tagId));
            } else if (entry.endsWith(":*")) {
                // "minecraft:*" blocks the namespace "minecraft".
                namespaces.add(entry.substring(0, entry.length() - 2));
            } else if (entry.indexOf(':') < 0) {
                namespaces.add(entry); // bare namespace: the same as "namespace:*"
            } else {
                // Ids that don't parse are dropped.
                class_2960 id = class_2960.method_12829(entry);
                if (id != null) ids.add(id);
            }
        }
        blockedIds = ids;
        blockedNamespaces = namespaces;
        blockedTags = tags;
        // Written last, so a thread that sees the new spec through this volatile also sees the
        // sets assigned before it.
        lastSpec = spec;
    }
}
