// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft.server;

import net.minecraft.*;
import java.util.*;
import java.util.concurrent.*;
import java.nio.file.*;

/**
 * The game server: its levels by key, players, the world folder and a task queue that runs on its thread
 * at each tick.
 */
public abstract class MinecraftServer implements Executor {
    private final Path worldFolder;
    private final Map<class_5321<class_1937>, class_3218> levels = new LinkedHashMap<>();
    private final class_3324 players;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Thread thread = Thread.currentThread();
    private volatile boolean ready;
    private volatile boolean running = true;
    private volatile boolean stopped;
    private long averageTickNanos;

    protected MinecraftServer(Path worldFolder, int viewDistance) {
        this.worldFolder = worldFolder;
        this.players = new class_3324(viewDistance);
    }
    /** Adds a level (the host does this at start). */
    protected void addLevel(class_3218 level) {
        levels.put(level.method_27983(), level);
    }
    public class_3218 method_30002() {
        return levels.values().iterator().next();
    }
    public class_3218 method_3847(class_5321<class_1937> key) {
        return levels.get(key);
    }
    public Iterable<class_3218> method_3738() {
        return Collections.unmodifiableCollection(levels.values());
    }
    public class_3324 method_3760() {
        return players;
    }
    public boolean method_3750() {
        return stopped;
    }
    /** Whether the world is ready: true once the server has started. */
    public boolean method_3820() {
        return ready;
    }
    /** The host marks the world ready when the server has started. */
    protected void setReady(boolean ready) {
        this.ready = ready;
    }
    public long method_54834() {
        return averageTickNanos;
    }
    /** Asks the server to stop; it stops at the end of the current tick. */
    public void method_3747(boolean wait) {
        running = false;
    }
    public boolean isRunning() {
        return running;
    }
    /** The host marks the server stopped once it has shut down. */
    protected void setStopped() {
        running = false;
        stopped = true;
    }
    public Path method_27050(class_5218 path) {
        return worldFolder.resolve(path == class_5218.field_24188 ? "." : path.toString()).normalize();
    }
    /** Runs the task now on the server thread, else queues it for the next tick. */
    public void execute(Runnable task) {
        if (Thread.currentThread() == thread) task.run();
        else tasks.add(task);
    }
    /** One tick: queued tasks, then each level's time; keeps the average tick length. */
    protected void tickLevels() {
        long start = System.nanoTime();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        for (class_3218 level : levels.values()) level.tick();
        long took = System.nanoTime() - start;
        averageTickNanos = averageTickNanos == 0 ? took : (averageTickNanos * 19 + took) / 20;
    }
    protected MinecraftServer() {
        this(Path.of("."), 10);
    }
}
