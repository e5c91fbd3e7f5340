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

public abstract class class_1101 implements class_1113 {
    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
    }
    protected boolean field_5446;
    protected int field_5451;
    protected float field_5442;
    protected float field_5441;
    protected class_1113.class_1114 field_5440;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    public boolean method_4793() {
        throw new UnsupportedOperationException("stand-in");
    }
    public float method_4781() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected final void method_24876() {
    }
    public abstract void method_16896();
    protected class_1101() {
    }
}
