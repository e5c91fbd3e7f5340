// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft.server;

import com.mojang.brigadier.*;
import com.mojang.brigadier.arguments.*;
import com.mojang.brigadier.builder.*;
import com.mojang.brigadier.context.*;
import com.mojang.brigadier.exceptions.*;
import com.mojang.brigadier.tree.*;
import com.mojang.datafixers.*;
import com.mojang.datafixers.kinds.*;
import com.mojang.datafixers.util.*;
import com.mojang.serialization.*;
import com.mojang.serialization.codecs.*;
import com.terraformersmc.modmenu.api.*;
import net.fabricmc.api.*;
import net.fabricmc.fabric.api.biome.v1.*;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.client.networking.v1.*;
import net.fabricmc.fabric.api.client.particle.v1.*;
import net.fabricmc.fabric.api.client.render.fluid.v1.*;
import net.fabricmc.fabric.api.client.rendering.v1.*;
import net.fabricmc.fabric.api.command.v2.*;
import net.fabricmc.fabric.api.event.*;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.event.registry.*;
import net.fabricmc.fabric.api.networking.v1.*;
import net.fabricmc.fabric.api.particle.v1.*;
import net.fabricmc.loader.api.*;
import net.fabricmc.loader.api.metadata.*;
import net.minecraft.*;
import java.util.*;
import java.util.function.*;
import java.util.concurrent.*;
import java.nio.file.*;
import com.google.gson.*;
import org.joml.*;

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
