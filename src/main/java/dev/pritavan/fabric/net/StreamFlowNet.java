package dev.pritavan.fabric.net;

import dev.pritavan.core.RiverEngine;
import dev.pritavan.core.river.RiverFlowField;
import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.flow.ClientFlowGrids;
import dev.pritavan.flow.StreamFlowGrid;
import dev.pritavan.platform.Services;
import dev.pritavan.worldgen.RiverFlowFields;
import dev.pritavan.worldgen.StreamPrefetcher;
import dev.pritavan.worldgen.StreamsWorldgen;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric transport for the shared {@link StreamFlowGrid} flow field.
 *
 * <p>This class ships grid bytes from {@link StreamFlowGrid} to clients and, on the server, tracks
 * which chunks' grids each player has been sent. Missing grids are built in the background via
 * {@link StreamPrefetcher}.
 */
public final class StreamFlowNet {
    private StreamFlowNet() {}

    /** S2C channel carrying one chunk's flow grid. */
    public static final class_2960 FLOW_ID = class_2960.method_60655("pritavan", "flow_grid");
    /** Upper bound on the scan radius in chunks. */
    private static final int SCAN_RADIUS_CAP = 16;

    /** One delivered flow grid. */
    public record FlowGridPayload(int cx, int cz, byte[] grid) implements class_8710 {
        public static final class_8710.class_9154<FlowGridPayload> TYPE = new class_8710.class_9154<>(FLOW_ID);
        /**
         * The reader must take the three values in the order the writer puts them. Java evaluates
         * constructor arguments left to right, so cx is read before cz.
         */
        public static final class_9139<class_9129, FlowGridPayload> CODEC = class_9139.method_56437(
                (buf, p) -> {
                    buf.method_10804(p.cx());
                    buf.method_10804(p.cz());
                    buf.method_10813(p.grid());
                },
                buf -> new FlowGridPayload(buf.method_10816(), buf.method_10816(), buf.method_10795()));
        @Override
        public class_8710.class_9154<FlowGridPayload> method_56479() {
            return TYPE;
        }
    }

    /**
     * Registers the S2C payload type and codec. canSend and send on FlowGridPayload.TYPE depend on
     * this registration.
     */
    public static void registerCommon() {
        PayloadTypeRegistry.playS2C().register(FlowGridPayload.TYPE, FlowGridPayload.CODEC);
    }

    /**
     * Packs chunk coordinates into one long, with cx in the high 32 bits and cz in the low 32. The
     * 0xFFFFFFFFL mask keeps a negative cz from sign-extending over cx; for example, cx=1, cz=-1
     * gives 0x00000001_FFFFFFFF. scanPlayer unpacks it with (int) (k >> 32) and (int) k.
     */
    private static long packKey(int cx, int cz) {
        return (((long) cx) << 32) | (cz & 0xFFFFFFFFL);
    }

    // ---- Server delivery -----------------------------------------------------------------
    //
    // Per player we only track which chunks' grids have been sent. A grid that is not cached yet
    // is built in the background via StreamPrefetcher and then sent to every player watching
    // that chunk.
    static boolean canReceive(class_3222 player) {
        return ServerPlayNetworking.canSend(player, FlowGridPayload.TYPE);
    }

    /**
     * Checks canSend again because the build callback in deliver sends to watchers that were never
     * checked.
     */
    static void sendGrid(class_3222 player, int cx, int cz, byte[] grid) {
        if (ServerPlayNetworking.canSend(player, FlowGridPayload.TYPE)) {
            ServerPlayNetworking.send(player, new FlowGridPayload(cx, cz, grid));
        }
    }

    // Run the scan every SCAN_INTERVAL_TICKS ticks (~2 Hz).
    private static int scanThrottle = 0;
    private static final int SCAN_INTERVAL_TICKS = 10;

    private static final class PlayerFlow {
        /** Chunks whose grid this player has been sent (packKey). */
        final Set<Long> sent = new HashSet<>();
    }
    /**
     * Keyed by player UUID. onServerTick drops entries for players missing from the scanned
     * level's player list, so a returning player is sent every grid again.
     */
    private static final Map<UUID, PlayerFlow> STATES = new ConcurrentHashMap<>();

    public static void onServerTick(MinecraftServer server) {
        // Only when flow is computed at all.
        if (!StreamsConfigFabric.vanillaWaterFlow()
                || !(Services.PLATFORM.generateRivers() || Services.PLATFORM.flowVanillaRivers())) return;

        class_3218 level = server.method_30002();
        RiverEngine engine = StreamsWorldgen.engine(level);
        if (engine == null) return;

        // Throttled scan: deliver unsent chunks around each player, and drop chunks out of reach
        // and offline players.
        if (++scanThrottle < SCAN_INTERVAL_TICKS) return;
        scanThrottle = 0;
        RiverFlowField.BiomeClass classifier = RiverFlowFields.classifierFor(level);
        RiverFlowField.OrientationField orient = RiverFlowFields.orientationFor(level);
        boolean flowRivers = StreamsConfigFabric.flowVanillaRivers();
        // The view distance is clamped to 2..16 chunks. At 16, each scan checks (2*16+1)^2 = 1089
        // chunks per player. At 10, it checks 441.
        int view = class_3532.method_15340(server.method_3760().method_14568(), 2,
                StreamFlowNet.SCAN_RADIUS_CAP);
        Set<UUID> present = new HashSet<>();
        for (class_3222 player : level.method_18456()) {
            present.add(player.method_5667());
            scanPlayer(level, engine, classifier, orient, flowRivers, view, player);
        }
        // Runs after the loop, so the players scanned this time keep their state.
        STATES.keySet().retainAll(present);
    }

    /** Drops chunks beyond {@code view + 2} from one player's sent set and delivers every unsent
     *  chunk within {@code view} of the player. */
    private static void scanPlayer(class_3218 level, RiverEngine engine, RiverFlowField.BiomeClass classifier,
                                   RiverFlowField.OrientationField orient, boolean flowRivers, int view, class_3222 player) {
        int cx = player.method_31477() >> 4;
        int cz = player.method_31479() >> 4;
        PlayerFlow st = STATES.computeIfAbsent(player.method_5667(), u -> new PlayerFlow());
        // Chunks stay marked up to two chunks beyond the delivery square, so moving back and forth
        // across a chunk border does not resend grids. For example, with view 8, a chunk 10 away
        // stays marked and one 11 away is dropped.
        int keep = view + 2;
        Iterator<Long> it = st.sent.iterator();
        while (it.hasNext()) {
            long k = it.next();
            // This is a square distance test, the same shape as the delivery loop below.
            if (Math.abs((int) (k >> 32) - cx) > keep || Math.abs((int) k - cz) > keep) {
                it.remove();
            }
        }
        for (int dcx = -view; dcx <= view; dcx++) {
            for (int dcz = -view; dcz <= view; dcz++) {
                int x = cx + dcx, z = cz + dcz;
                if (!st.sent.contains(packKey(x, z))) {
                    deliver(player, st, level, engine, classifier, orient, flowRivers, x, z);
                }
            }
        }
    }

    private static void deliver(class_3222 player, PlayerFlow st, class_3218 level, RiverEngine engine,
                                RiverFlowField.BiomeClass classifier, RiverFlowField.OrientationField orient,
                                boolean flowRivers, int cx, int cz) {
        // Nothing is marked here, so later scans retry this chunk.
        if (!canReceive(player)) return;
        long key = packKey(cx, cz);
        byte[] cached = StreamFlowGrid.peek(cx, cz);
        if (cached != null) {
            // A cached empty array is still marked as sent, so the chunk is not looked up again.
            // Only a non-empty grid goes on the wire.
            st.sent.add(key);
            if (cached.length > 0) sendGrid(player, cx, cz, cached);
            return;
        }
        // The chunk is not marked while its grid is missing, so each scan or chunk send calls
        // deliver again until peek returns a grid. Watchers sent the grid from this callback are
        // not marked either. The next scan sends the cached grid once more and marks it then.
        StreamPrefetcher.submitGridBuild(level, engine, classifier, orient, flowRivers, cx, cz, true, () -> {
            // The worker has cached the grid; send it on the server thread to every player
            // watching the chunk.
            byte[] grid = StreamFlowGrid.peek(cx, cz);
            // Nothing is sent if the worker left no grid or an empty one.
            if (grid == null || grid.length == 0) return;
            // Sends are queued onto the server thread rather than made from the worker.
            level.method_8503().execute(() -> {
                for (class_3222 watcher : level.method_14178().field_17254
                        .method_17210(new class_1923(cx, cz), false)) {
                    sendGrid(watcher, cx, cz, grid);
                }
            });
        });
    }

    // ---- Client side ---------------------------------------------------------------------

    /** Drops the chunk's client-side grid on unload. */
    public static void onClientChunkUnload(int cx, int cz) {
        ClientFlowGrids.remove(cx, cz);
    }

    /** A chunk was sent to this player: deliver its grid unless it was already sent. Overworld
     *  only. */
    public static void onChunkSentToPlayer(class_3222 player, class_3218 level, int cx, int cz) {
        // Uses the same gate as onServerTick, so no grids are sent when flow is off.
        if (!StreamsConfigFabric.vanillaWaterFlow()
                || !(Services.PLATFORM.generateRivers() || Services.PLATFORM.flowVanillaRivers())) return;
        if (!level.method_27983().equals(class_1937.field_25179)) return;
        RiverEngine engine = StreamsWorldgen.engine(level);
        if (engine == null) return;
        PlayerFlow st = STATES.computeIfAbsent(player.method_5667(), u -> new PlayerFlow());
        // Skips chunks the periodic scan has already delivered.
        if (st.sent.contains(packKey(cx, cz))) return;
        deliver(player, st, level, engine, RiverFlowFields.classifierFor(level),
                RiverFlowFields.orientationFor(level), StreamsConfigFabric.flowVanillaRivers(), cx, cz);
    }
}
