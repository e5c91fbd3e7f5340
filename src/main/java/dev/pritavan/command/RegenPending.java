package dev.pritavan.command;

import dev.pritavan.Constants;
import dev.pritavan.worldgen.RiverCarverFeature;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * "Wipe and regenerate these chunks on the NEXT load".
 *
 * <p>An experiment is: mark → quit → this class wipes the chunks before the
 * server reads the region files → reopen → the area regenerates (and, if a
 * carve trace was recorded, that load carves traced).</p>
 *
 * <p>The wipe writes a zeroed sector-table entry straight into the .mca files
 * of the region, entities and poi folders, so it must run while no server
 * instance holds them open.</p>
 */
public final class RegenPending {
    /**
     * Static helpers only; there is no instance state.
     */
    private RegenPending() {}

    /**
     * One list per world, kept under the world root so it travels with the save.
     */
    private static Path pendingFile(Path worldRoot) {
        return worldRoot.resolve("pritavan").resolve("regen_pending.txt");
    }

    /** Append one area to the boot-time wipe list (+ a trace line).
     *  Does NOT touch the live region files. */
    public static void mark(class_3218 level, int x, int z, int radiusChunks) throws IOException {
        // Reads the current list and appends to it, so several marks before a restart add up. A
        // duplicated chunk line is harmless because wiping it twice writes the same zeros.
        Path root = level.method_8503().method_27050(class_5218.field_24188);
        Path file = pendingFile(root);
        Files.createDirectories(file.getParent());
        StringBuilder sb = new StringBuilder();
        if (Files.exists(file)) sb.append(Files.readString(file, StandardCharsets.UTF_8));
        // The trace radius covers the marked square plus half a chunk. For example, radiusChunks 1
        // gives 8 + 16 = 24 blocks.
        sb.append("trace ").append(x).append(' ').append(z)
                .append(' ').append(8 + radiusChunks * 16).append('\n');
        // The shift floors negative coordinates as well. For example, x = -1 gives chunk -1, not
        // 0.
        int ccx = x >> 4, ccz = z >> 4;
        // Writes (2r+1)^2 chunk lines. For example, r = 1 gives 9 lines.
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++)
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++)
                sb.append("chunk ").append(ccx + dx).append(' ').append(ccz + dz).append('\n');
        Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
    }

    /** Zero the marked chunks' sector-table entries, arm the carve trace and
     *  delete the list. No-op when nothing is pending. */
    public static void applyAtBoot(MinecraftServer server) {
        Path root = server.method_27050(class_5218.field_24188);
        Path file = pendingFile(root);
        // The list only exists between a mark and the next boot, so a normal start returns here.
        if (!Files.exists(file)) return;

        List<int[]> chunks = new ArrayList<>();
        int[] trace = null;   // {x, z, radius in blocks}
        try {
            // Lines that match neither form are skipped. If there are several trace lines, the
            // last one wins.
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] p = line.trim().split("\\s+");
                if (p.length == 4 && p[0].equals("trace")) {
                    trace = new int[] {Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                            Integer.parseInt(p[3])};
                } else if (p.length == 3 && p[0].equals("chunk")) {
                    chunks.add(new int[] {Integer.parseInt(p[1]), Integer.parseInt(p[2])});
                }
            }
        } catch (IOException | NumberFormatException e) {
            Constants.LOG.warn("[SR-REGEN] unreadable regen_pending.txt; ignoring", e);
            // Returns before the delete below, so the list stays on disk and the same read is
            // tried again at the next boot.
            return;
        }

        int wiped = 0;
        // The same chunks are cleared in all three folders, so entities and points of interest
        // don't outlive the regenerated terrain.
        for (String dir : new String[] {"region", "entities", "poi"}) {
            // Chunks are grouped by region file so each .mca is opened once per folder.
            Map<Path, List<int[]>> byRegion = new HashMap<>();
            for (int[] c : chunks) {
                // A region file holds 32x32 chunks, so the shift by 5 floors to the region
                // coordinate. For example, chunk -1 goes to r.-1, and chunk 33 to r.1.
                Path mca = root.resolve(dir).resolve(
                        "r." + (c[0] >> 5) + "." + (c[1] >> 5) + ".mca");
                // If the region file is missing, that chunk was never saved, so there is nothing
                // to wipe.
                if (Files.exists(mca)) byRegion.computeIfAbsent(mca, k -> new ArrayList<>()).add(c);
            }
            for (Map.Entry<Path, List<int[]>> e : byRegion.entrySet()) {
                try (RandomAccessFile raf =
                             new RandomAccessFile(e.getKey().toFile(), "rw")) {
                    for (int[] c : e.getValue()) {
                        // This is the chunk's slot in the 1024-entry header. For example, chunk
                        // (-1, 33) gives 31 + 1*32 = 63, so its location entry is at byte 252 and
                        // its timestamp at 4096 + 252 = 4348.
                        int idx = (c[0] & 31) + (c[1] & 31) * 32;
                        raf.seek(idx * 4L);
                        // Only the header entry is cleared. The old sector bytes stay in the file
                        // but are no longer referenced, so the chunk reads as absent and is
                        // generated again.
                        raf.writeInt(0);                 // location = absent
                        raf.seek(4096L + idx * 4L);
                        raf.writeInt(0);                 // timestamp = 0
                        // Counted only for the region folder, so each chunk counts once and not
                        // three times.
                        if (dir.equals("region")) wiped++;
                    }
                } catch (IOException ex) {
                    // Skip this region: a failed wipe just leaves the old data.
                    Constants.LOG.warn("[SR-REGEN] failed wiping {} -- skipped", e.getKey(), ex);
                }
            }
        }

        // Arm the trace for the regenerated area, and delete the list so
        // we never wipe again.
        if (trace != null) RiverCarverFeature.armTraceOverride(trace[0], trace[1], trace[2]);
        try { Files.delete(file); } catch (IOException ignored) {}
        Constants.LOG.info("[SR-REGEN] wiped {} chunk(s) for regeneration; carve trace armed{}",
                wiped, trace == null ? "" : " at (" + trace[0] + "," + trace[1]
                        + ") r=" + trace[2]);
    }
}
