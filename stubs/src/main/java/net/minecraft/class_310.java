// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;
import java.util.concurrent.*;

/**
 * The client: its level and player, particles, sounds, the open screen, and the tasks handed to it from
 * other threads, which it runs at the start of its next tick.
 */
public class class_310 implements Executor {
    /** The scaled size of the game's 854 x 480 window at GUI scale 2, which screens open at. */
    public static final int WIDTH = 427, HEIGHT = 240;
    private static class_310 instance;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_1144 sounds = new class_1144();
    /** Frames drawn in the last second, as the host counts them. */
    public int fps;

    public static class_310 method_1551() {
        return instance;
    }
    public class_638 field_1687;
    public class_746 field_1724;
    public class_761 field_1769 = new class_761();
    public class_702 field_1713 = new class_702();
    public class_437 field_1755;
    public class_327 field_1772 = class_327.INSTANCE;
    /** Paused while a screen is open, as a single-player game is. */
    public boolean method_1493() {
        return field_1755 != null;
    }
    public class_1144 method_1483() {
        return sounds;
    }
    /** Opens the screen at the window's size, or closes the open one when null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.method_25423(this, WIDTH, HEIGHT);
    }
    public int method_47599() {
        return fps;
    }
    /** Queues the task for the client's next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }
    /** Runs the queued tasks, as the client does at the start of a tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
    /** The client has shut down: {@link #method_1551()} no longer returns it. */
    protected void shutDown() {
        if (instance == this) instance = null;
    }
    /** The client; it becomes the one {@link #method_1551()} returns. */
    protected class_310() {
        instance = this;
    }
}
