package dev.pritavan.worldgen.bank;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import dev.pritavan.Constants;
import dev.pritavan.platform.Services;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Bank deposits given in the settings folder rather than a data pack: {@value #FILE_NAME} holds a JSON array of
 * entries in the {@code pritavan:bank_feature} format, each decoded with {@link BankFeature#CODEC}. A bad entry is
 * logged and skipped; a missing file gives no entries. The file is read again when it changes.
 */
public final class BankFeatureLoader {
    /** The settings file, in the platform's config folder. */
    static final String FILE_NAME = "pritavan_bank_features.json";

    private static volatile List<BankFeature> cached = List.of();
    private static volatile long cachedStamp = Long.MIN_VALUE;

    private BankFeatureLoader() {}

    /** The entries of the settings file, read again when its modification time changed. */
    public static List<BankFeature> configEntries() {
        Path file = Services.PLATFORM.configDir().resolve(FILE_NAME);
        long stamp;
        try {
            stamp = Files.isRegularFile(file) ? Files.getLastModifiedTime(file).toMillis() : -1L;
        } catch (Exception e) {
            stamp = -1L;
        }
        if (stamp != cachedStamp) {
            // The list is set before the stamp, so a reader that sees the new stamp sees its list.
            cached = stamp < 0 ? List.of() : read(file);
            cachedStamp = stamp;
        }
        return cached;
    }

    /** Decode every element of the file's array; bad elements are logged and left out. */
    static List<BankFeature> read(Path file) {
        List<BankFeature> entries = new ArrayList<>();
        JsonArray array;
        try {
            JsonElement root = JsonParser.parseString(Files.readString(file));
            if (!root.isJsonArray()) {
                Constants.LOG.warn("[SR-BANKS] {} must hold a JSON array of bank features; ignoring it", file);
                return List.of();
            }
            array = root.getAsJsonArray();
        } catch (Exception e) {
            Constants.LOG.warn("[SR-BANKS] could not read bank features from {}: {}", file, e.toString());
            return List.of();
        }
        for (int i = 0; i < array.size(); i++) {
            DataResult<BankFeature> result = BankFeature.CODEC.parse(JsonOps.INSTANCE, array.get(i));
            var entry = result.result();
            if (entry.isPresent()) {
                entries.add(entry.get());
            } else {
                Constants.LOG.warn("[SR-BANKS] skipping bank feature #{} in {}: {}", i, file,
                        result.error().map(Object::toString).orElse("unreadable"));
            }
        }
        return List.copyOf(entries);
    }
}
