/*
 * Registers the operator-only /streams command tree and hosts the diagnostics and helpers it
 * dispatches to. The trace, map and census subcommands take the executor's block position, refuse
 * anything outside the overworld, and hand the column or area to worldgen dump routines that write
 * to the server log. The regen subcommand needs the same request twice within 30 seconds, tracked
 * in two static fields, before it calls RegenPending.mark; the actual wipe only happens at the
 * next world open. The client subcommand reaches client-only classes by reflection, and the
 * welcome helpers build a chat message and gate it on a config flag plus a once-per-world
 * saved-data flag.
 */
package dev.pritavan.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.compose.ColumnPlan;
import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.StreamPrefetcher;
import dev.pritavan.worldgen.StreamsWorldgen;

import java.io.IOException;

import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_1959;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Operator/admin commands under {@code /streams}.
 */
public final class StreamsCommands {
    private StreamsCommands() {}

    // Timed two-step confirmation for the destructive regen command.
    private static long regenConfirmExpiry;
    /**
     * The pending request and its deadline are shared by every command source, so any operator
     * repeating the identical request in time confirms it, and a different request replaces it.
     * The deadline is in System.nanoTime units and is only compared against later nanoTime
     * readings.
     */
    private static int[] regenConfirmWhat; // {chunkX, chunkZ, radius}

    // ---- /streams trace : full column dump --------------------------------

    private static int runTrace(class_2168 src) {
        {
            class_3218 level = src.method_9225();
            if (notOverworld(src, level)) return 0;
            class_243 p = src.method_9222();
            // Math.floor before the cast makes negative coordinates round down to the containing
            // block. A plain cast would turn -0.5 into 0 instead of -1.
            int x = (int) Math.floor(p.field_1352);
            int z = (int) Math.floor(p.field_1350);
            RiverEngine engine = StreamsWorldgen.engine(level);
            // Four dumps run in order for the same column, and only flowTrace also gets the
            // floored Y. Their output goes to the log, not to chat.
            StreamPrefetcher.diagnoseColumn(engine, level, x, z);
            StreamPrefetcher.traceColumn(engine, level, x, z);
            StreamPrefetcher.superTrace(engine, level, x, z);
            StreamPrefetcher.flowTrace(engine, level, x, (int) Math.floor(p.field_1351), z);
            // The flora probe reports through line(), which logs with the [SR-FLORA] prefix, so
            // the whole trace ends up in the server log.
            probeFlora(src, level, x, z);
            // The false flag keeps this feedback from being broadcast to other operators.
            src.method_9226(() -> class_2561.method_43470(
                    "Full column trace for (" + x + ", " + z + ") written to the server log."), false);
            return 1;
        }
    }

    // ---- /streams map [radius] : diagnostic maps ---------------------------

    private static int runMap(class_2168 src, int radius) {
        {
            class_3218 level = src.method_9225();
            if (notOverworld(src, level)) return 0;
            class_243 p = src.method_9222();
            int x = (int) Math.floor(p.field_1352);
            int z = (int) Math.floor(p.field_1350);
            // The segment map takes the radius in blocks as given, from 8 to 160, default 48.
            StreamPrefetcher.segmentMap(StreamsWorldgen.engine(level), level, x, z, radius);
            // Water-attribution map around the player.
            dev.pritavan.worldgen.RiverCarverFeature.waterMap(level,
                    net.minecraft.class_2338.method_49637(p.field_1352, p.field_1351, p.field_1350),
                    Math.max(1, radius / 16));
            // Tint, current, depth and bank maps, written to the log.
            dev.pritavan.worldgen.StreamSnowCleanupFeature.tintMap(level, x, z);
            // The flow and depth maps use radius/4 with a floor of 8. Radius 8 to 32 gives 8, the
            // default 48 gives 12, and 160 gives 40.
            dev.pritavan.worldgen.RiverFlowFields.flowMap(x, z, Math.max(8, radius / 4));
            dev.pritavan.worldgen.RiverFlowFields.deepMap(x, z, Math.max(8, radius / 4));
            dev.pritavan.worldgen.StreamVegetationFeature.bankMap(level, x, z);
            src.method_9226(() -> class_2561.method_43470(
                    "Segment + water-attribution + tint + river-current maps for (" + x + ", " + z
                            + ") radius " + radius + " written to the server log."), false);
            return 1;
        }
    }

    // ---- /streams regen [radius] : wipe+regen the area on next world open --

    private static int runRegen(class_2168 src, int radiusChunks) {
        {
            class_3218 level = src.method_9225();
            if (notOverworld(src, level)) return 0;
            class_243 p = src.method_9222();
            int x = (int) Math.floor(p.field_1352);
            int z = (int) Math.floor(p.field_1350);

            // Timed two-step: same command twice within 30s to mark.
            int[] what = {x >> 4, z >> 4, radiusChunks};
            // Confirmation needs all three conditions: a stored request, the identical chunk and
            // radius compared element-wise, and a current time before the deadline.
            boolean confirmed = regenConfirmWhat != null
                    && java.util.Arrays.equals(regenConfirmWhat, what)
                    && System.nanoTime() < regenConfirmExpiry;
            if (!confirmed) {
                // Storing the new request restarts the 30-second window. A second run after expiry
                // re-arms the window rather than marking.
                regenConfirmWhat = what;
                regenConfirmExpiry = System.nanoTime() + 30L * 1_000_000_000L;
                // The side of the square is 2r+1 chunks, so the default radius 1 covers 3x3 and
                // the maximum 6 covers 13x13.
                int d = radiusChunks * 2 + 1;
                src.method_9226(() -> class_2561.method_43470(
                        "This will PERMANENTLY regenerate the " + d + "x" + d
                                + " chunks around (" + x + ", " + z
                                + ") at next world open -- everything in them, including anything built, is discarded.")
                        .method_27692(class_124.field_1061)
                        .method_10852(class_2561.method_43470(
                                "\nRun the same command again within 30 seconds to confirm.")
                                .method_27692(class_124.field_1065)), false);
                return 1;
            }
            // Clearing before marking means a third run starts a fresh confirmation. It also means
            // that if the mark fails, the next attempt again needs two runs.
            regenConfirmWhat = null;

            try {
                // This only appends trace and chunk lines to the world's pending list. The region
                // files are zeroed by RegenPending.applyAtBoot at the next server start, once
                // nothing holds them open.
                RegenPending.mark(level, x, z, radiusChunks);
            } catch (IOException e) {
                src.method_9213(class_2561.method_43470("Could not record the regen mark: " + e.getMessage()));
                return 0;
            }
            int d = radiusChunks * 2 + 1;
            src.method_9226(() -> class_2561.method_43470(
                            "Marked the " + d + "x" + d + " chunks around (" + x + ", " + z
                                    + ") for regeneration.")
                            .method_27692(class_124.field_1080)
                            .method_10852(class_2561.method_43470("\nQuit and reopen the world")
                                    .method_27695(class_124.field_1065, class_124.field_1067))
                            .method_10852(class_2561.method_43470(
                                    " -- the wipe happens at world open. Then return here: the area "
                                    + "regenerates fresh, with the full carve trace written to the log.")
                                    .method_27692(class_124.field_1080)), false);
            return 1;
        }
    }

    // ---- registration -------------------------------------------------------

    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // The whole tree sits behind one permission requirement on the root literal. Each bounded
        // argument has a literal-only fallback: map defaults to radius 48 (range 8 to 160) and
        // regen defaults to 1 (range 1 to 6).
        dispatcher.register(class_2170.method_9247("streams")
                .requires(class_2170.method_71774(class_2170.field_31839))
                .then(class_2170.method_9247("trace").executes(ctx -> runTrace(ctx.getSource())))
                .then(class_2170.method_9247("map")
                        .executes(ctx -> runMap(ctx.getSource(), 48))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(8, 160))
                                .executes(ctx -> runMap(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                .then(class_2170.method_9247("regen")
                        .executes(ctx -> runRegen(ctx.getSource(), 1))
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 6))
                                .executes(ctx -> runRegen(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "radius")))))
                // Client-side diagnostics: the sound-map summary in the chat
                // (reflective -- client classes don't exist on dedicated
                // servers) + the ClientTintDebug map in the log.
                .then(class_2170.method_9247("client").executes(ctx -> {
                    class_2168 src = ctx.getSource();
                    try {
                        // The client classes are looked up by name at runtime, so this command
                        // also registers where they are absent. Both methods are invoked as
                        // statics with a null receiver.
                        Object s = Class.forName("dev.pritavan.client.StreamAudio")
                                .getMethod("debugSummary").invoke(null);
                        // Each newline-separated line of the summary is sent as its own chat
                        // message. String.valueOf turns a null result into the text "null" rather
                        // than failing.
                        for (String line : String.valueOf(s).split("\n"))
                            src.method_9226(() -> class_2561.method_43470(line), false);
                        Class.forName("dev.pritavan.client.ClientTintDebug")
                             .getMethod("run").invoke(null);
                        src.method_9226(() -> class_2561.method_43470(
                                "Client tint map written to the log."), false);
                    } catch (Throwable t) {
                        // Catching Throwable covers a missing class or method and any exception
                        // the invoked method throws. The command still returns 1 and only names
                        // the exception type.
                        src.method_9226(() -> class_2561.method_43470(
                                "client diagnostics need the integrated client ("
                                        + t.getClass().getSimpleName() + ")."), false);
                    }
                    return 1;
                }))
                // Perch census: starts a scan of a (2r)x(2r) block area;
                // results go to the server log.
                .then(class_2170.method_9247("census")
                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(1, 8192))
                                .executes(ctx -> {
                                    class_2168 src = ctx.getSource();
                                    class_3218 level = src.method_9225();
                                    if (notOverworld(src, level)) return 0;
                                    class_243 p = src.method_9222();
                                    int cx = (int) Math.floor(p.field_1352);
                                    int cz = (int) Math.floor(p.field_1350);
                                    int radius = IntegerArgumentType.getInteger(ctx, "radius");
                                    // The census is refused, and 0 is returned, when startCensus
                                    // reports false; the message treats that as a census already
                                    // running.
                                    boolean started = StreamPrefetcher.startCensus(
                                            StreamsWorldgen.engine(level), level, cx, cz, radius);
                                    if (!started) {
                                        src.method_9213(class_2561.method_43470(
                                                "A perch census is already running."));
                                        return 0;
                                    }
                                    src.method_9226(() -> class_2561.method_43470(
                                            "Perch census started (" + radius * 2 + "x" + radius * 2
                                                    + " blocks around " + cx + ", " + cz
                                                    + "); results go to the server log."), false);
                                    return 1;
                                }))));
    }

    private static boolean notOverworld(class_2168 src, class_3218 level) {
        // The check compares the level's dimension key with the overworld key. On a mismatch it
        // sends the error itself and returns true, so callers just return 0.
        if (!level.method_27983().equals(class_1937.field_25179)) {
            src.method_9213(class_2561.method_43470(
                    "Streams only generate in the overworld."));
            return true;
        }
        return false;
    }

    private static void probeFlora(class_2168 src, class_3218 level, int x, int z) {
        RiverEngine engine = StreamsWorldgen.engine(level);
        ColumnPlan plan = engine.plan(x, z);
        // A NONE plan counts as not in a channel, and its water surface becomes Integer.MIN_VALUE.
        // That sentinel later makes "submerged" false and prints "n/a".
        boolean inChannel = plan != ColumnPlan.NONE && plan.inChannel();
        int ws = plan == ColumnPlan.NONE ? Integer.MIN_VALUE : plan.waterSurfaceY();
        // The floor is taken one block below the height the heightmap reports for the column. The
        // block directly above it is checked for water.
        int floorY = level.method_8624(class_2902.class_2903.field_13200, x, z) - 1;
        class_2338 floorPos = new class_2338(x, floorY, z);
        class_2680 floor = level.method_8320(floorPos);
        class_2680 above = level.method_8320(floorPos.method_10084());
        class_6880<class_1959> biome = level.method_23753(floorPos);

        int floraLevel = Services.PLATFORM.underwaterFlora();
        int percent = Services.PLATFORM.underwaterFloraPercent();
        double temp = biome.comp_349().method_8712();
        double wet = Services.PLATFORM.biomeWetness(biome);
        // "cold" ramps linearly from 0 at temperature 0.15 to 1 at 0.5, clamped to that range. For
        // example, temperature 0.325 gives 0.5.
        double cold = class_3532.method_15350((temp - 0.15) / 0.35, 0.0, 1.0);
        // "dry" ramps from 0 at wetness 0.1 to 1 at 0.4. With percent 40, cold 0.5 and dry 1.0,
        // eff rounds to 20.
        double dry = class_3532.method_15350((wet - 0.1) / 0.3, 0.0, 1.0);
        int eff = (int) Math.round(percent * cold * dry);

        boolean inTag = floor.method_26164(StreamsWorldgen.UNDERWATER_VEGETATION_FLOOR);
        boolean waterAbove = above.method_27852(class_2246.field_10382);
        boolean submerged = ws != Integer.MIN_VALUE && floorY < ws;
        boolean streamBlocked = dev.pritavan.worldgen.StreamBiomeBlacklist.isBlocked(biome);
        boolean floraBlocked = dev.pritavan.worldgen.UnderwaterFloraBlacklist.isBlocked(biome);

        line(src, "== flora probe @ " + x + ", " + floorY + ", " + z + " ==", class_124.field_1075);
        line(src, "underwaterFlora level = " + floraLevel + " (need >= 2 for streams, 3 for all water)"
                        + " | percent = " + percent,
                floraLevel >= 2 ? class_124.field_1080 : class_124.field_1061);
        line(src, "in stream channel: " + inChannel + (ws != Integer.MIN_VALUE ? " (waterSurfaceY=" + ws + ")" : ""),
                inChannel ? class_124.field_1060 : class_124.field_1054);
        line(src, "submerged (floorY " + floorY + " < waterSurfaceY " + (ws == Integer.MIN_VALUE ? "n/a" : ws) + "): " + submerged,
                submerged ? class_124.field_1060 : class_124.field_1061);
        line(src, "floor block: " + key(floor) + "  | in underwater_vegetation_floor: " + inTag,
                inTag ? class_124.field_1060 : class_124.field_1061);
        line(src, "block above floor: " + key(above) + "  | is minecraft:water: " + waterAbove,
                waterAbove ? class_124.field_1060 : class_124.field_1061);
        line(src, "biome: " + biome.method_40230().map(k -> k.method_29177().toString()).orElse("?"), class_124.field_1080);
        line(src, String.format("temp=%.2f -> cold=%.2f | downfall=%.2f -> dry=%.2f  => eff=%d%%",
                temp, cold, wet, dry, eff), eff > 0 ? class_124.field_1060 : class_124.field_1061);
        if (streamBlocked) line(src, "biome is in the STREAM blacklist -> no channel carved here", class_124.field_1061);
        if (floraBlocked) line(src, "biome is in the UNDERWATER-FLORA blacklist (#no_underwater_flora) -> opted out", class_124.field_1061);

        // The verdict is positive only when all eight gates pass: flora level of at least 2, in a
        // channel, submerged, not stream-blacklisted, floor in the tag, not flora-blacklisted, eff
        // above 0, and water above.
        boolean ok = floraLevel >= 2 && inChannel && submerged && !streamBlocked && inTag && !floraBlocked && eff > 0 && waterAbove;
        line(src, ok ? "VERDICT: would plant here (subject to the " + eff + "% roll)"
                        : "VERDICT: BLOCKED -> fix the red gate(s) above",
                ok ? class_124.field_1060 : class_124.field_1061);
    }

    private static String key(class_2680 state) {
        // Blocks are shown by their registry identifier, looked up from the state's block.
        return class_7923.field_41175.method_10221(state.method_26204()).toString();
    }

    /**
     * Every probe line goes to the server log under the [SR-FLORA] prefix.
     */
    private static void line(class_2168 src, String text, class_124 color) {
        dev.pritavan.Constants.LOG.info("[SR-FLORA] {}", text);
    }

    /**
     * The welcome message shown in chat (see {@link #shouldWelcome}): the
     * title, an intro, and a pointer to the config.
     */
    public static class_2561 welcomeMessage() {
        // The message is an empty-text root with styled siblings appended in order, so each part
        // keeps its own colour and formatting.
        return class_2561.method_43470("\n")
                .method_10852(class_2561.method_43470("Streams Reflowing")
                        .method_27695(class_124.field_1075, class_124.field_1067))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(class_2561.method_43470(
                        "Rivers and streams are now weaving across your world. Chunks may load a little slowly for the first few minutes, and when you explore quickly into fresh regions.")
                        .method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("\n"))
                .method_10852(class_2561.method_43470("It also ships a ").method_27692(class_124.field_1080))
                .method_10852(class_2561.method_43470("very comprehensive config").method_27692(class_124.field_1075))
                .method_10852(class_2561.method_43470(
                        ": detailed performance and quality options, plus a toggle for every single feature in the mod. Open it to tailor Streams Reflowing to your world and hardware.")
                        .method_27692(class_124.field_1080));
    }

    /**
     * Whether the welcome message should be sent: only when enabled in the
     * config, and only the first time per world (recorded in the overworld's
     * saved data).
     */
    public static boolean shouldWelcome(class_3222 player) {
        // The config switch is checked first, so a disabled welcome never touches the saved data.
        if (!Services.PLATFORM.welcomeMessage()) return false;
        // The flag always lives in the overworld's storage, whatever dimension the player is in.
        class_3218 overworld = player.method_51469().method_8503().method_30002();
        WelcomedPlayers data = overworld.method_17983().method_17924(WelcomedPlayers.TYPE);
        // The stored flag is a single boolean for the whole world. Only the first call returns
        // true, and that call also marks the data dirty so the flag is saved; every later player
        // gets false.
        return data.markWelcomed();
    }
}
