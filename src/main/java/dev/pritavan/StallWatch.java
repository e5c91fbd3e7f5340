package dev.pritavan;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tick watchdog, switched on with {@code -Dpritavan.stallwatch=true}. The server and client ticks
 * beat it; when a side that has beaten stops beating for {@link #STALL_MS}, a watcher thread writes
 * every thread's stack to {@code pritavan-stall-<yyyyMMdd-HHmmss>.txt} in the working directory.
 */
public final class StallWatch {
    /** Read once when the class loads; setting the property later adds no heartbeat. */
    public static final boolean ENABLED = Boolean.getBoolean("pritavan.stallwatch");

    private static final long SAMPLE_MS = 1_000L;
    private static final long STALL_MS = 10_000L;

    private static volatile long lastServerBeat;
    private static volatile long lastClientBeat;
    private static volatile Thread watcher;

    private StallWatch() {}

    /** Heartbeat of the server tick. */
    public static void beatServer() {
        lastServerBeat = System.currentTimeMillis();
        ensureWatcher();
    }

    /** Heartbeat of the client tick. */
    public static void beatClient() {
        lastClientBeat = System.currentTimeMillis();
        ensureWatcher();
    }

    private static synchronized void ensureWatcher() {
        if (watcher != null) return;
        Thread t = new Thread(StallWatch::watchLoop, "PritaVan-StallWatch");
        t.setDaemon(true);
        watcher = t;
        t.start();
    }

    private static void watchLoop() {
        // One dump per stall: a side must beat again before it can be dumped again.
        boolean serverDumped = false;
        boolean clientDumped = false;
        while (true) {
            try {
                Thread.sleep(SAMPLE_MS);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            long server = lastServerBeat;
            long client = lastClientBeat;
            if (server != 0 && now - server > STALL_MS) {
                if (!serverDumped) writeDump("server", now - server);
                serverDumped = true;
            } else {
                serverDumped = false;
            }
            if (client != 0 && now - client > STALL_MS) {
                if (!clientDumped) writeDump("client", now - client);
                clientDumped = true;
            } else {
                clientDumped = false;
            }
        }
    }

    private static void writeDump(String side, long stalledMillis) {
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss"));
        Path out = Path.of("pritavan-stall-" + stamp + ".txt");
        StringBuilder sb = new StringBuilder(64 * 1024);
        sb.append("tick stall dump ").append(stamp).append('\n');
        sb.append("no ").append(side).append(" tick for ").append(stalledMillis / 1000).append(" s\n\n");
        List<Map.Entry<Thread, StackTraceElement[]>> entries = new ArrayList<>(Thread.getAllStackTraces().entrySet());
        entries.sort((a, b) -> a.getKey().getName().compareTo(b.getKey().getName()));
        for (Map.Entry<Thread, StackTraceElement[]> entry : entries) {
            Thread thread = entry.getKey();
            sb.append('"').append(thread.getName()).append("\" state=").append(thread.getState()).append('\n');
            for (StackTraceElement frame : entry.getValue()) {
                sb.append("    at ").append(frame).append('\n');
            }
            sb.append('\n');
        }
        try {
            Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
            Constants.LOG.warn("[SR-STALLWATCH] no {} tick for {} s; thread dump written to {}",
                    side, stalledMillis / 1000, out.toAbsolutePath());
        } catch (Throwable e) {
            Constants.LOG.warn("[SR-STALLWATCH] no {} tick for {} s; the thread dump could not be written",
                    side, stalledMillis / 1000, e);
        }
    }
}
