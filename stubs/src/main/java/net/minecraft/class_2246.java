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

public class class_2246 {
    public static final class_2248 field_10382 = null;
    public static final class_2248 field_10124 = null;
    public static final class_2248 field_10477 = null;
    public static final class_2248 field_10491 = null;
    public static final class_2248 field_27879 = null;
    public static final class_2248 field_10295 = null;
    public static final class_2248 field_10225 = null;
    public static final class_2248 field_10384 = null;
    public static final class_2248 field_10110 = null;
    public static final class_2248 field_10219 = null;
    public static final class_2248 field_10566 = null;
    public static final class_2248 field_10479 = null;
    public static final class_2248 field_10214 = null;
    public static final class_2248 field_10112 = null;
    public static final class_2248 field_10238 = null;
    public static final class_2248 field_10376 = null;
    public static final class_2248 field_10369 = null;
    public static final class_2248 field_10255 = null;
    public static final class_2248 field_10253 = null;
    protected class_2246() {
    }
}
