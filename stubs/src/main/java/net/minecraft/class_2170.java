// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.brigadier.arguments.*;
import com.mojang.brigadier.builder.*;
import java.util.function.*;


public class class_2170 {
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static Predicate<class_2168> method_71774(int level) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static final int field_31839 = 0;
    protected class_2170() {
    }
    public enum class_5364 {
        ;
    }
}
