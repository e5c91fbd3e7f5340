package dev.pritavan.core.cache;

import dev.pritavan.core.plate.PlateKey;
import dev.pritavan.core.river.RiverNetwork;

import java.util.Collections;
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
 * budget; past it the least recently used are dropped and built again when next asked for.
 */
public final class PlateRiverCache {
    private static final Set<PlateRiverCache> ALL = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
    private static volatile boolean released;

    private final Map<PlateKey, CompletableFuture<RiverNetwork>> slots = new ConcurrentHashMap<>();
    private final Map<PlateKey, Long> lastUse = new ConcurrentHashMap<>();
    private final AtomicLong clock = new AtomicLong();
    private final AtomicLong bytes = new AtomicLong();

    public PlateRiverCache() {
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
                        net = builder.apply(key);
                    } catch (Throwable t) {
                        this.slots.remove(key, mine);
                        mine.completeExceptionally(t);
                        throw t;
                    }
                    mine.complete(net);
                    this.lastUse.put(key, this.clock.incrementAndGet());
                    totalBytes(net.approxBytes());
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

    private void totalBytes(long delta) {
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
                totalBytes(-f.join().approxBytes());
            }
        }
    }
}
