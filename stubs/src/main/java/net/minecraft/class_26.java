// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A world's saved data: one JSON file per id in the data folder, read on first use and written
 * by {@link #save} when dirty. The host makes one per level and saves it when the server stops.
 */
public class class_26 {
    private final Path directory;
    private final Map<String, Loaded<?>> loaded = new LinkedHashMap<>();

    public class_26(Path directory) {
        this.directory = directory;
    }

    /** The data of the type: already loaded, else read from its file, else a fresh one. */
    @SuppressWarnings("unchecked")
    public synchronized <T extends class_18> T method_17924(class_10741<T> type) {
        Loaded<?> present = loaded.get(type.id());
        if (present != null) return (T) present.data();
        T data;
        Path file = file(type.id());
        if (Files.exists(file)) {
            try {
                JsonElement json = JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8));
                data = type.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        } else {
            data = type.constructor().get();
        }
        loaded.put(type.id(), new Loaded<>(type, data));
        return data;
    }

    /** Writes every dirty data to its file and marks it clean. */
    public synchronized void save() {
        for (Loaded<?> l : loaded.values()) l.save(this);
    }

    private Path file(String id) {
        return directory.resolve(id + ".json");
    }

    private record Loaded<T extends class_18>(class_10741<T> type, T data) {
        void save(class_26 manager) {
            if (!data.isDirty()) return;
            JsonElement json = type.codec().encodeStart(JsonOps.INSTANCE, data).getOrThrow();
            try {
                Files.createDirectories(manager.directory);
                Files.writeString(manager.file(type.id()), json.toString(), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        }
    }
}
