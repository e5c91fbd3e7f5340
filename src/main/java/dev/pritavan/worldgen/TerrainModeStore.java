package dev.pritavan.worldgen;

import dev.pritavan.Constants;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_3218;
import net.minecraft.class_5218;

/**
 * Remembers, per dimension and world seed, the terrain mode a world was decided with.
 *
 * <p>A small binary file: magic, layout version, seed, mode. A file with another magic, version or seed, or one that
 * cannot be read, reads as "unknown" (null).
 */
final class TerrainModeStore {
    /** "SRTM" -- the magic at the head of the file. */
    private static final int MAGIC = 0x5352_544D;
    /** The binary layout's revision. */
    private static final int VERSION = 3;
    private static final String FILE_NAME = "terrainmode.bin";

    private TerrainModeStore() {}

    /** In the world folder under {@code pritavan/}, with ':' and '/' in the dimension id replaced by '_' so
        it forms one directory name. */
    private static Path modeFilePath(class_3218 level) {
        // The full id, with its namespace, names the folder: "minecraft:overworld" becomes
        // "minecraft_overworld".
        String dimension = level.method_27983().method_29177().toString().replace(':', '_').replace('/', '_');
        return level.method_8503().method_27050(class_5218.field_24188)
                .resolve("pritavan").resolve(dimension).resolve(FILE_NAME);
    }

    /** The recorded mode, or null when there is no record to trust -- no file, another layout version, another
        seed's file, or an unreadable one. */
    static Boolean readMode(class_3218 level, long seed) {
        Path file;
        try {
            // If the path cannot be resolved, the mode reads as unknown rather than failing.
            file = modeFilePath(level);
        } catch (RuntimeException ignored) {
            return null;
        }
        if (!Files.isRegularFile(file)) return null;
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            // Fields are checked in file order, and the first mismatch returns before anything
            // more is read. A file cut short throws and also reads as unknown.
            if (in.readInt() != MAGIC || in.readInt() != VERSION || in.readLong() != seed) return null;
            return in.readBoolean();
        } catch (Exception ignored) {
            return null;  // unreadable is unknown
        }
    }

    /** Record this world's mode. Best-effort: a failed write is logged and the mode stays unrecorded. */
    static void writeMode(class_3218 level, long seed, boolean mode) {
        try {
            Path file = modeFilePath(level);
            Files.createDirectories(file.getParent());
            // The default open options truncate an existing file, so the whole record is rewritten
            // each time.
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
                out.writeInt(MAGIC);
                out.writeInt(VERSION);
                // Storing the seed makes a file from another seed read as unknown.
                out.writeLong(seed);
                out.writeBoolean(mode);
            }
        } catch (Exception e) {
            Constants.LOG.warn("Streams Reflowing: could not record this world's terrain mode ({}); it will be decided again next time.",
                    e.toString());
        }
    }
}
