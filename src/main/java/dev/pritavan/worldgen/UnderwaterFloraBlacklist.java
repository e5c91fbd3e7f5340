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
 * The biome blacklist for underwater flora: parsed from the live config string and cached until that string
 * changes. Grammar is {@code "mod:id, namespace:*, #tag, namespace"}; entries that do not parse are skipped.
 */
public final class UnderwaterFloraBlacklist {
    /** Biomes in this tag are always blocked, whatever the config says. */
    public static final class_6862<class_1959> NO_UNDERWATER_FLORA =
            class_6862.method_40092(class_7924.field_41236, class_2960.method_60655("pritavan", "no_underwater_flora"));

    /**
     * Starts as null, and refresh never passes a null spec, so the first call always parses.
     */
    private static volatile String lastSpec;
    private static volatile Set<class_2960> blockedBiomeIds = Set.of();
    private static volatile Set<String> blockedNamespaces = Set.of();
    private static volatile List<class_6862<class_1959>> blockedTags = List.of();

    private UnderwaterFloraBlacklist() {}

    public static boolean isBlocked(class_6880<class_1959> biome) {
        // The built-in tag is checked before the config is read.
        if (biome.method_40220(NO_UNDERWATER_FLORA)) return true;
        refresh();
        // Each volatile field is read once into a local, so every check below uses the same
        // snapshot of that field.
        List<class_6862<class_1959>> tags = blockedTags;
        for (int i = 0, n = tags.size(); i < n; i++) if (biome.method_40220(tags.get(i))) return true;
        Set<class_2960> ids = blockedBiomeIds;
        Set<String> namespaces = blockedNamespaces;
        if (ids.isEmpty() && namespaces.isEmpty()) return false;
        // A biome with no registry key can only be blocked by tag.
        class_5321<class_1959> key = biome.method_40230().orElse(null);
        return key != null && (ids.contains(key.method_29177()) || namespaces.contains(key.method_29177().method_12836()));
    }

    /** Re-parse only when the live config string changes. */
    private static void refresh() {
        String spec = Services.PLATFORM.underwaterFloraBiomeBlacklist();
        if (spec == null) spec = "";
        if (spec.equals(lastSpec)) return;

        Set<class_2960> newIds = new HashSet<>();
        Set<String> newNamespaces = new HashSet<>();
        List<class_6862<class_1959>> newTags = new ArrayList<>();
        // Examples: "#ns:tag" is a tag, "ns:*" and a bare "ns" each block a whole namespace, and
        // "ns:id" blocks one biome. Ids or tags that fail to parse are dropped.
        for (String raw : spec.split(",")) {
            String entry = raw.trim();
            if (entry.isEmpty()) continue;
            if (entry.startsWith("#")) {
                class_2960 tagId = class_2960.method_12829(entry.substring(1));
                if (tagId != null) newTags.add(class_6862.method_40092(class_7924.field_41236, tagId));
            } else if (entry.endsWith(":*")) {
                newNamespaces.add(entry.substring(0, entry.length() - 2));
            } else if (entry.indexOf(':') < 0) {
                newNamespaces.add(entry);
            } else {
                class_2960 id = class_2960.method_12829(entry);
                if (id != null) newIds.add(id);
            }
        }
        // The spec is recorded only after the new sets are in place. If parsing throws, the same
        // spec is parsed again on the next call.
        blockedBiomeIds = newIds;
        blockedNamespaces = newNamespaces;
        blockedTags = newTags;
        lastSpec = spec;
    }
}
