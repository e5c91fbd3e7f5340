// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;

import java.util.function.Predicate;

/**
 * The server's commands. Making one fires the Fabric command registration; the host runs
 * console lines through {@link #execute}.
 */
public class class_2170 {
    /** The game-master permission level. */
    public static final int field_31839 = 2;

    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() { }, environment);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** Passes sources of at least the permission level. */
    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.permissionLevel() >= level;
    }

    public CommandDispatcher<class_2168> dispatcher() {
        return dispatcher;
    }

    /**
     * Runs a command line (a leading slash is dropped); a line that does not parse, or a
     * command that throws, is reported to the source as an error. Returns the command's result,
     * 0 on failure.
     */
    public int execute(class_2168 source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        } catch (RuntimeException e) {
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e));
        }
        return 0;
    }

    /** Where commands are registered: everywhere, a dedicated server or the integrated one. */
    public enum class_5364 {
        field_25419,
        field_25420,
        field_25421;
    }
}
