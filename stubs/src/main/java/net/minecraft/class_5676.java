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

public class class_5676<T> extends class_339 {
    public static class_5676.class_5677<Boolean> method_32614(boolean initial) {
        throw new UnsupportedOperationException("stand-in");
    }
    public static <T> class_5676.class_5677<T> method_32606(Function<T, class_2561> valueToText, T initial) {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_5676() {
    }
    public static class class_5677<T> {
        public class_5676.class_5677<T> method_32620(Collection<T> values) {
            throw new UnsupportedOperationException("stand-in");
        }
        public class_5676<T> method_32617(int x, int y, int width, int height, class_2561 label, class_5676.class_5678<T> callback) {
            throw new UnsupportedOperationException("stand-in");
        }
        protected class_5677() {
        }
    }
    public interface class_5678<T> {
        void onValueChange(class_5676<T> button, T value);
    }
}
