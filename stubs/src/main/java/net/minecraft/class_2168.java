// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Who runs a command: the level, position and permission level. The feedback and errors sent to
 * it are kept in order, so the host can print them.
 */
public class class_2168 {
    private final class_3218 world;
    private final class_243 position;
    private final int permissionLevel;
    private final List<Line> output = new ArrayList<>();

    public class_2168(class_3218 world, class_243 position, int permissionLevel) {
        this.world = world;
        this.position = position;
        this.permissionLevel = permissionLevel;
    }

    public class_3218 method_9225() {
        return world;
    }

    public class_243 method_9222() {
        return position;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public synchronized void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        output.add(new Line(feedback.get(), false));
    }

    public synchronized void method_9213(class_2561 message) {
        output.add(new Line(message, true));
    }

    /** What was sent to this source so far. */
    public synchronized List<Line> output() {
        return List.copyOf(output);
    }

    /** One message sent to the source: feedback, or an error. */
    public record Line(class_2561 text, boolean error) {
    }
}
