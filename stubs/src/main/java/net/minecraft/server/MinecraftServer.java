// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft.server;

import net.minecraft.*;
import java.util.concurrent.*;
import java.nio.file.*;


public abstract class MinecraftServer implements Executor {
    public class_3218 method_30002() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3218 method_3847(class_5321<class_1937> key) {
        throw new UnsupportedOperationException("stand-in");
    }
    public Iterable<class_3218> method_3738() {
        throw new UnsupportedOperationException("stand-in");
    }
    public class_3324 method_3760() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_3750() {
        throw new UnsupportedOperationException("stand-in");
    }
    public boolean method_3820() {
        throw new UnsupportedOperationException("stand-in");
    }
    public long method_54834() {
        throw new UnsupportedOperationException("stand-in");
    }
    public void method_3747(boolean wait) {
    }
    public Path method_27050(class_5218 path) {
        throw new UnsupportedOperationException("stand-in");
    }
    public void execute(Runnable task) {
    }
    protected MinecraftServer() {
    }
}
