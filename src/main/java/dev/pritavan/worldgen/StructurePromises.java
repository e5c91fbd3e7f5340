package dev.pritavan.worldgen;

import dev.pritavan.Constants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3218;

/**
 * A per-dimension ledger of structure promises, each a {@code (structure, x, z)} entry. The ledger is one
 * append-only text file per dimension in the world folder, read once into memory and appended to on every new
 * promise.
 */
public final class StructurePromises {
    private static final String LEDGER_FILE_NAME = "structure_promises.txt";

    /**
     * Keyed by ledger file, so each dimension of each world gets its own set. Each entry is
     * exactly one line of that file.
     */
    private static final ConcurrentHashMap<Path, Set<String>> ledgers = new ConcurrentHashMap<>();

    private StructurePromises() {}

    /** The ledger file of a level's dimension, in the mod's folder for the level, resolved afresh on every call. */
    private static Path ledgerPath(class_3218 level) {
        return StreamsWorldgen.levelFolder(level).resolve(LEDGER_FILE_NAME);
    }

    /** The ledger key of a promise: {@code "structure x z"}, which is also its line on disk. */
    private static String promiseKey(String structureId, int x, int z) {
        return structureId + " " + x + " " + z;
    }

    /** Read lazily per ledger file; a read failure is logged and leaves the in-memory set empty. */
    private static Set<String> loadLedger(Path ledger) {
        // The loader runs once per path while the entry is cached. After a failed read the empty
        // set stays cached, and the file is not read again until forget drops the entry.
        return ledgers.computeIfAbsent(ledger, path -> {
            Set<String> promised = ConcurrentHashMap.newKeySet();
            try {
                if (Files.exists(path)) promised.addAll(Files.readAllLines(path));
            } catch (IOException e) {
                Constants.LOG.warn("Could not read the structure promise ledger at {} -- promises made before now may not be kept.", path, e);
            }
            return promised;
        });
    }

    /**
     * Record a promise of {@code structureId} at {@code (x, z)}. Returns false when the promise was already recorded,
     * without writing anything.
     */
    public static boolean promise(class_3218 level, String structureId, int x, int z) {
        Path ledger = ledgerPath(level);
        Set<String> promised = loadLedger(ledger);
        String key = promiseKey(structureId, x, z);
        // The key is added before the write, so when two calls race on the same key only one of
        // them appends its line.
        if (!promised.add(key)) return false;
        try {
            Files.createDirectories(ledger.getParent());
            // Appends one line per new promise and creates the file on first use. Earlier lines
            // are never rewritten.
            Files.writeString(ledger, key + System.lineSeparator(),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            // Still true for this session -- losing the line only means the promise lapses at next load.
            Constants.LOG.warn("Could not record a structure promise in {} -- the compass may point at a structure that is later removed.", ledger, e);
        }
        // Also true when the write failed, because the promise is already in the in-memory set.
        return true;
    }

    /** Whether a promise of {@code structureId} at {@code (x, z)} is on record. */
    public static boolean promised(class_3218 level, String structureId, int x, int z) {
        return loadLedger(ledgerPath(level)).contains(promiseKey(structureId, x, z));
    }

    /** Drop a level's ledger from memory; it is read from disk again on next use. */
    public static void forget(class_3218 level) {
        // Only the in-memory copy goes away; the file on disk stays.
        ledgers.remove(ledgerPath(level));
    }
}
