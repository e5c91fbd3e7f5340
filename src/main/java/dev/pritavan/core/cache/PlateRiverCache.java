package dev.pritavan.core.cache;

import dev.pritavan.Constants;
import dev.pritavan.core.api.Sink;
import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.core.river.Lake;
import dev.pritavan.core.river.NearestRiverIndex;
import dev.pritavan.core.river.RiverNetwork;
import dev.pritavan.core.river.RiverSegment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The plate networks of one engine. Each plate is built once: the first caller builds it, others
 * asking meanwhile wait for that build. Built networks stay while their estimated size fits the
 * budget; past it the least recently used are dropped. With a store folder every built network is
 * also written there, and a dropped (cold) plate is read back from it instead of built again;
 * the relief is not stored, so a network read back has none.
 */
public final class PlateRiverCache {
    private static final int FORMAT_VERSION = 1;
    private static final Set<PlateRiverCache> ALL = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static volatile boolean released;

    private final Map<PlateKey, CompletableFuture<RiverNetwork>> slots = new ConcurrentHashMap<>();
    private final Map<PlateKey, Long> lastUse = new ConcurrentHashMap<>();
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong bytes = new AtomicLong();

    private final Path store;
    private final long fingerprint;
    private final double corridorPad;

    /**
     * @param store       folder for stored plates, or null to keep them in memory only
     * @param fingerprint the seed and settings the networks follow; stored plates of another are ignored
     * @param corridorPad the bank band the engine gives its networks' indexes, for plates read back
     */
    public PlateRiverCache(Path store, long fingerprint, double corridorPad) {
        this.store = store;
        this.fingerprint = fingerprint;
        this.corridorPad = corridorPad;
        ALL.add(this);
    }

    /**
     * At server stop: every thread waiting for another thread's build stops waiting with a
     * CancellationException, and so do later waits until {@link #reopen}.
     */
    public static void releaseAllWaiters() {
        released = true;
    }

    /** At server start: waits work again. */
    public static void reopen() {
        released = false;
    }

    /** Whether waits are released (between {@link #releaseAllWaiters} and {@link #reopen}). */
    public static boolean waitersReleased() {
        return released;
    }

    /** Memory the cached networks of one engine may take: an eighth of the maximum heap. */
    public static long diskBackedBudgetBytes() {
        return Runtime.getRuntime().maxMemory() / 8;
    }

    /** The built network of the plate, or null when it is not in memory. Never builds or waits. */
    public RiverNetwork getIfCached(PlateKey key) {
        CompletableFuture<RiverNetwork> f = this.slots.get(key);
        return f != null && f.isDone() && !f.isCompletedExceptionally() ? f.join() : null;
    }

    /** Marks the plate as just used, so it is the last to be dropped. */
    public void touch(PlateKey key) {
        if (this.slots.containsKey(key)) this.lastUse.put(key, this.clock.incrementAndGet());
    }

    /**
     * The plate's network: from memory, by waiting for a build another thread runs, or by building
     * it here with {@code builder}. A failed build is not kept, so the next call tries again.
     */
    public RiverNetwork getOrBuild(PlateKey key, Function<PlateKey, RiverNetwork> builder) {
        while (true) {
            CompletableFuture<RiverNetwork> f = this.slots.get(key);
            if (f == null) {
                CompletableFuture<RiverNetwork> mine = new CompletableFuture<>();
                f = this.slots.putIfAbsent(key, mine);
                if (f == null) {
                    RiverNetwork net;
                    try {
                        net = read(key);
                        if (net == null) {
                            net = builder.apply(key);
                            write(key, net);
                        }
                    } catch (Throwable t) {
                        this.slots.remove(key, mine);
                        mine.completeExceptionally(t);
                        throw t;
                    }
                    mine.complete(net);
                    this.lastUse.put(key, this.clock.incrementAndGet());
                    addBytes(net.approxBytes());
                    evictOverBudget(key);
                    return net;
                }
            }
            if (f.isDone()) {
                if (!f.isCompletedExceptionally()) {
                    this.lastUse.put(key, this.clock.incrementAndGet());
                    return f.join();
                }
                continue; // the failed build was removed; try again
            }
            try {
                while (true) {
                    if (released) throw new CancellationException("plate waits released at server stop: " + key);
                    try {
                        RiverNetwork net = f.get(50L, TimeUnit.MILLISECONDS);
                        this.lastUse.put(key, this.clock.incrementAndGet());
                        return net;
                    } catch (TimeoutException ignored) {
                        // check the release flag again
                    }
                }
            } catch (ExecutionException e) {
                // The builder failed; its slot is gone, so loop and build it here.
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new CancellationException("interrupted waiting for plate " + key);
            }
        }
    }

    /** Calls {@code action} for every built network in memory; safe while builds go on. */
    public void forEach(Consumer<RiverNetwork> action) {
        for (CompletableFuture<RiverNetwork> f : this.slots.values()) {
            if (f.isDone() && !f.isCompletedExceptionally()) action.accept(f.join());
        }
    }

    private void addBytes(long delta) {
        this.bytes.addAndGet(delta);
    }

    private void evictOverBudget(PlateKey keep) {
        long budget = diskBackedBudgetBytes();
        while (this.bytes.get() > budget) {
            PlateKey oldest = null;
            long oldestUse = Long.MAX_VALUE;
            for (Map.Entry<PlateKey, Long> e : this.lastUse.entrySet()) {
                if (!e.getKey().equals(keep) && e.getValue() < oldestUse) {
                    oldest = e.getKey();
                    oldestUse = e.getValue();
                }
            }
            if (oldest == null) return;
            this.lastUse.remove(oldest);
            CompletableFuture<RiverNetwork> f = this.slots.get(oldest);
            if (f != null && f.isDone() && !f.isCompletedExceptionally() && this.slots.remove(oldest, f)) {
                addBytes(-f.join().approxBytes());
            }
        }
    }

    private Path fileOf(PlateKey key) {
        return this.store.resolve("plate." + key.cx() + "." + key.cz() + ".bin");
    }

    /** Writes a built network to the store; a failed write only costs a rebuild later. */
    private void write(PlateKey key, RiverNetwork net) {
        if (this.store == null) return;
        Path file = fileOf(key);
        try {
            Files.createDirectories(this.store);
            Path tmp = Files.createTempFile(this.store, "plate", ".tmp");
            try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
                out.writeInt(FORMAT_VERSION);
                out.writeLong(this.fingerprint);
                out.writeInt(net.segments().size());
                for (RiverSegment s : net.segments()) {
                    out.writeDouble(s.x1());
                    out.writeDouble(s.z1());
                    out.writeDouble(s.y1());
                    out.writeDouble(s.w1());
                    out.writeDouble(s.x2());
                    out.writeDouble(s.z2());
                    out.writeDouble(s.y2());
                    out.writeDouble(s.w2());
                    out.writeInt(s.flowAccum());
                    out.writeBoolean(s.mouth());
                }
                out.writeInt(net.lakes().size());
                for (Lake l : net.lakes()) {
                    out.writeInt(l.level());
                    out.writeInt(l.digDepth());
                    out.writeInt(l.spacing());
                    out.writeInt(l.cellMinX());
                    out.writeInt(l.cellMinZ());
                    out.writeInt(l.cellsWide());
                    out.writeInt(l.cellsHigh());
                    out.writeInt(l.mask().length);
                    for (long m : l.mask()) out.writeLong(m);
                }
                out.writeInt(net.sinks().size());
                for (Sink k : net.sinks()) {
                    out.writeDouble(k.x());
                    out.writeDouble(k.z());
                    out.writeInt(k.level());
                }
            }
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Constants.LOG.warn("[SR-PLATE] could not store plate {}: {}", key, e.toString());
        }
    }

    /** Reads a stored network, or null when there is none for these settings or it cannot be read. */
    private RiverNetwork read(PlateKey key) {
        if (this.store == null) return null;
        Path file = fileOf(key);
        if (!Files.isRegularFile(file)) return null;
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(file)))) {
            if (in.readInt() != FORMAT_VERSION || in.readLong() != this.fingerprint) return null;
            int n = in.readInt();
            List<RiverSegment> segments = new ArrayList<>(n);
            for (int i = 0; i < n; i++) {
                segments.add(new RiverSegment(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(),
                        in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readInt(), in.readBoolean()));
            }
            int lakes = in.readInt();
            List<Lake> lakeList = new ArrayList<>(lakes);
            for (int i = 0; i < lakes; i++) {
                int level = in.readInt(), dig = in.readInt(), spacing = in.readInt(), minX = in.readInt(), minZ = in.readInt();
                int wide = in.readInt(), high = in.readInt();
                long[] mask = new long[in.readInt()];
                for (int j = 0; j < mask.length; j++) mask[j] = in.readLong();
                lakeList.add(new Lake(level, dig, spacing, minX, minZ, wide, high, mask));
            }
            int sinks = in.readInt();
            List<Sink> sinkList = new ArrayList<>(sinks);
            for (int i = 0; i < sinks; i++) sinkList.add(new Sink(in.readDouble(), in.readDouble(), in.readInt()));
            return new RiverNetwork(key, List.copyOf(segments), new NearestRiverIndex(segments, this.corridorPad),
                    List.copyOf(lakeList), List.copyOf(sinkList), null);
        } catch (IOException e) {
            Constants.LOG.warn("[SR-PLATE] stored plate {} unreadable, building it again: {}", key, e.toString());
            return null;
        }
    }
}
