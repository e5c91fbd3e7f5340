// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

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
import net.minecraft.server.*;
import java.util.*;
import java.util.function.*;
import java.util.concurrent.*;
import java.nio.file.*;
import com.google.gson.*;
import org.joml.*;

public interface class_1936 extends class_4538 {
    default class_2802 method_8398() {
        throw new UnsupportedOperationException("stand-in");
    }
    default MinecraftServer method_8503() {
        throw new UnsupportedOperationException("stand-in");
    }
    default void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
    }
    default class_5819 method_8409() {
        throw new UnsupportedOperationException("stand-in");
    }
    default boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        throw new UnsupportedOperationException("stand-in");
    }
}
