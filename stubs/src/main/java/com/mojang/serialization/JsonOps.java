// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package com.mojang.serialization;

import com.google.gson.*;


public class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = null;
    protected JsonOps() {
    }
}
