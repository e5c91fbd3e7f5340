// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package dev.pritavan.host;

import com.google.gson.*;
import com.mojang.serialization.*;
import net.fabricmc.fabric.api.biome.v1.*;
import net.fabricmc.fabric.api.event.registry.DynamicRegistries;
import net.minecraft.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

/**
 * The data a server starts with, as the game loads it: the game's own (the few biomes and tags the stand-in
 * world has) and each mod's {@code data/<ns>/...} from the classpath, read into the world's registries through
 * their codecs: configured and placed features, biomes, the dynamic registries mods registered
 * ({@code data/<ns>/<registry ns>/<registry path>/}), then the tags of every registry. A bad entry stops the
 * load; a tag naming what no registry or tag holds is left out with an error, as the game does.
 */
final class HostData {
    /** The game's biomes: id, temperature, downfall. */
    private static final Object[][] BIOMES = {
            {"plains", 0.8f, 0.4f}, {"forest", 0.7f, 0.8f}, {"snowy_plains", 0.0f, 0.5f},
            {"river", 0.5f, 0.5f}, {"ocean", 0.5f, 0.5f}, {"nether_wastes", 2.0f, 0.0f}};
    /** The game's tags: registry path, tag path, entries. */
    private static final String[][] TAGS = {
            {"block", "logs", "minecraft:oak_log"}, {"block", "leaves", "minecraft:oak_leaves"},
            {"fluid", "water", "minecraft:water", "minecraft:flowing_water"},
            {"entity_type", "aquatic"}, {"entity_type", "undead"},
            {"worldgen/biome", "is_river", "minecraft:river"}, {"worldgen/biome", "is_ocean", "minecraft:ocean"},
            {"worldgen/biome", "is_deep_ocean"}, {"worldgen/biome", "is_badlands"},
            {"worldgen/biome", "is_forest", "minecraft:forest"},
            {"worldgen/biome", "is_overworld", "minecraft:plains", "minecraft:forest", "minecraft:snowy_plains",
                    "minecraft:river", "minecraft:ocean"},
            {"worldgen/biome", "is_nether", "minecraft:nether_wastes"}};

    final class_2370<class_1959> biomes = new class_2370<>(class_7924.field_41236);
    final class_2370<class_2975<?, ?>> configured = new class_2370<>(class_7924.field_41239);
    final class_2370<class_6796> placed = new class_2370<>(class_7924.field_41245);
    final class_2370<class_3195> structures = new class_2370<>(class_7924.field_41246);
    /** Every registry of the world, the built-in ones last. */
    private final List<class_2378<?>> registries = new ArrayList<>();
    private final List<Path> roots;

    private HostData(List<Path> roots) {
        this.roots = roots;
    }

    /** Loads the game's data and the data of every mod on the classpath. */
    static HostData load() throws IOException {
        HostData data = new HostData(roots());
        for (Object[] b : BIOMES) {
            class_2378.method_10230(data.biomes, class_2960.method_60655("minecraft", (String) b[0]),
                    new class_1959((Float) b[1], (Float) b[2], 0x3F76E4, 0x91BD59, 0x77AB2F, new class_5485()));
        }
        data.read(data.configured, class_2975.CODEC);
        data.read(data.placed, class_6796.codec(data.configured));
        data.read(data.biomes, class_1959.codec(data.placed));
        data.registries.addAll(List.of(class_7138.noiseRegistry(), data.biomes, data.configured, data.placed, data.structures));
        for (DynamicRegistries.Entry<?> entry : DynamicRegistries.entries()) data.registries.add(data.readDynamic(entry));
        data.registries.addAll(List.of(class_7923.field_41175, class_7923.field_41173, class_7923.field_41177));
        for (class_2378<?> registry : data.registries) data.bindTags(registry);
        return data;
    }

    /** The world's registries. */
    class_5455 registries() {
        return class_5455.of(registries.toArray(new class_2378<?>[0]));
    }

    /** The biome registered under minecraft:path. */
    class_6880<class_1959> biome(String path) {
        return biomes.method_10223(class_2960.method_60655("minecraft", path)).orElseThrow();
    }

    /**
     * Adds each feature of {@link BiomeModifications#additions()} to the biomes its selector accepts, a biome
     * generating in the dimensions that list it.
     */
    void applyBiomeModifications(Map<class_5321<class_1937>, Set<class_6880<class_1959>>> biomesByDimension) {
        for (Map.Entry<class_5321<class_1959>, class_1959> entry : biomes.method_29722()) {
            class_6880<class_1959> biome = biomes.method_46746(entry.getKey()).orElseThrow();
            BiomeSelectionContext context = dimension -> biomesByDimension.entrySet().stream()
                    .anyMatch(e -> e.getKey().method_29177().equals(dimension) && e.getValue().contains(biome));
            for (BiomeModifications.Addition addition : BiomeModifications.additions()) {
                if (!addition.selector().test(context)) continue;
                class_6880<class_6796> feature = placed.method_46746(addition.key())
                        .orElseThrow(() -> new IllegalStateException("Biome modification names an unknown placed feature " + addition.key()));
                biome.comp_349().method_30970().add(addition.step(), feature);
            }
        }
    }

    /** The roots of the classpath entries that hold a fabric.mod.json (each mod's). */
    private static List<Path> roots() throws IOException {
        List<Path> out = new ArrayList<>();
        Enumeration<URL> mods = HostData.class.getClassLoader().getResources("fabric.mod.json");
        while (mods.hasMoreElements()) {
            try {
                URI uri = mods.nextElement().toURI();
                if (uri.getScheme().equals("jar")) {
                    FileSystem fs;
                    try {
                        fs = FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException e) {
                        fs = FileSystems.getFileSystem(uri);
                    }
                    out.add(fs.getPath("/"));
                } else {
                    out.add(Path.of(uri).getParent());
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return out;
    }

    /** The folder of a registry under data/ns: its path for the game's registries, else namespace/path. */
    private static String folder(class_5321<? extends class_2378<?>> key) {
        class_2960 id = key.method_29177();
        return id.method_12836().equals("minecraft") ? id.method_12832() : id.method_12836() + "/" + id.method_12832();
    }

    /** Every data/ns/dir/**.json of every root, by entry id, in id order. */
    private SortedMap<class_2960, JsonElement> files(String dir) throws IOException {
        SortedMap<class_2960, JsonElement> out = new TreeMap<>(Comparator.comparing(class_2960::toString));
        for (Path root : roots) {
            Path data = root.resolve("data");
            if (!Files.isDirectory(data)) continue;
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.sorted().toList()) {
                    Path base = ns.resolve(dir);
                    if (!Files.isDirectory(base)) continue;
                    try (Stream<Path> walk = Files.walk(base)) {
                        for (Path file : walk.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                            String rel = base.relativize(file).toString().replace('\\', '/');
                            class_2960 id = class_2960.method_60655(ns.getFileName().toString().replace("/", ""),
                                    rel.substring(0, rel.length() - ".json".length()));
                            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                                out.put(id, JsonParser.parseReader(reader));
                            } catch (JsonParseException e) {
                                throw new IllegalStateException("Bad JSON in " + file + ": " + e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        }
        return out;
    }

    /** Decodes each entry of the registry's folder into it. */
    private <T> void read(class_2378<T> registry, Codec<T> codec) throws IOException {
        for (Map.Entry<class_2960, JsonElement> e : files(folder(registry.key())).entrySet()) {
            DataResult<T> value = codec.parse(JsonOps.INSTANCE, e.getValue());
            if (!value.isSuccess()) {
                throw new IllegalStateException("Cannot load " + registry.key().method_29177() + " entry " + e.getKey() + ": " + value.error().get());
            }
            registry.add(class_5321.method_29179(registry.key(), e.getKey()), value.getOrThrow());
        }
    }

    /** A new registry of a mod's dynamic registry, with its entries. */
    private <T> class_2378<T> readDynamic(DynamicRegistries.Entry<T> entry) throws IOException {
        class_2370<T> registry = new class_2370<>(entry.key());
        read(registry, entry.codec());
        return registry;
    }

    /** Binds every tag of the registry: the game's, then each data/ns/tags/folder/**.json merged over it. */
    private <T> void bindTags(class_2378<T> registry) throws IOException {
        String folder = folder(registry.key());
        Map<class_2960, List<JsonElement>> raw = new LinkedHashMap<>();
        for (String[] t : TAGS) {
            if (!t[0].equals(folder)) continue;
            List<JsonElement> entries = new ArrayList<>();
            for (int i = 2; i < t.length; i++) entries.add(new JsonPrimitive(t[i]));
            raw.put(class_2960.method_60655("minecraft", t[1]), entries);
        }
        for (Map.Entry<class_2960, JsonElement> e : files("tags/" + folder).entrySet()) {
            JsonObject file = e.getValue().getAsJsonObject();
            List<JsonElement> entries = raw.computeIfAbsent(e.getKey(), k -> new ArrayList<>());
            if (file.has("replace") && file.get("replace").getAsBoolean()) entries.clear();
            if (file.has("values")) file.getAsJsonArray("values").forEach(entries::add);
        }
        Map<class_2960, Set<T>> resolved = new LinkedHashMap<>();
        for (class_2960 id : raw.keySet()) {
            try {
                resolve(registry, raw, id, resolved, new HashSet<>());
            } catch (IllegalStateException e) {
                System.out.println("[host] Couldn't load tag " + id + " of " + registry.key().method_29177() + ": " + e.getMessage());
            }
        }
        resolved.forEach((id, values) -> registry.bindTag(class_6862.method_40092(registry.key(), id), values));
    }

    /** The values of a tag, its #tag entries followed; a missing required entry throws IllegalStateException. */
    private static <T> Set<T> resolve(class_2378<T> registry, Map<class_2960, List<JsonElement>> raw, class_2960 id,
            Map<class_2960, Set<T>> resolved, Set<class_2960> visiting) {
        Set<T> done = resolved.get(id);
        if (done != null) return done;
        if (!raw.containsKey(id)) throw new IllegalStateException("missing tag #" + id);
        if (!visiting.add(id)) throw new IllegalStateException("tag #" + id + " includes itself");
        Set<T> out = new LinkedHashSet<>();
        for (JsonElement entry : raw.get(id)) {
            boolean required = true;
            String name;
            if (entry.isJsonObject()) {
                name = entry.getAsJsonObject().get("id").getAsString();
                required = !entry.getAsJsonObject().has("required") || entry.getAsJsonObject().get("required").getAsBoolean();
            } else {
                name = entry.getAsString();
            }
            if (name.startsWith("#")) {
                class_2960 ref = class_2960.method_12829(name.substring(1));
                if (!raw.containsKey(ref) && !required) continue;
                out.addAll(resolve(registry, raw, ref, resolved, visiting));
            } else {
                T value = registry.method_63535(class_2960.method_12829(name));
                if (value != null) out.add(value);
                else if (required) throw new IllegalStateException("missing entry " + name);
            }
        }
        resolved.put(id, out);
        return out;
    }
}
