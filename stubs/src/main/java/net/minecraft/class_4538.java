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

public interface class_4538 extends class_1920 {
    default class_6880<class_1959> method_23753(class_2338 pos) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_6880<class_1959> method_22387(int qx, int qy, int qz) {
        throw new UnsupportedOperationException("stand-in");
    }
    default int method_8624(class_2902.class_2903 type, int x, int z) {
        throw new UnsupportedOperationException("stand-in");
    }
    default boolean method_8393(int cx, int cz) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_5455 method_30349() {
        throw new UnsupportedOperationException("stand-in");
    }
    default int method_8615() {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_2791 method_8392(int cx, int cz) {
        throw new UnsupportedOperationException("stand-in");
    }
    default class_2874 method_8597() {
        throw new UnsupportedOperationException("stand-in");
    }
}
