// Stand-in for the host (Fabric Loader), written for running the mod here; it is not the host's code.
// It knows the mods whose fabric.mod.json is on the classpath, plus those the host example adds.
package net.fabricmc.loader.impl;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class StandInLoader implements FabricLoader {
    public static final StandInLoader INSTANCE = new StandInLoader();

    /** Mod id to its fabric.mod.json (id, version, entrypoints). */
    private final Map<String, JsonObject> mods = new LinkedHashMap<>();
    private Path configDir = Path.of("run", "config");
    private EnvType env = EnvType.SERVER;

    private StandInLoader() {
        try {
            Enumeration<URL> urls = StandInLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (urls.hasMoreElements()) {
                try (var in = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                    mods.put(json.get("id").getAsString(), json);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read fabric.mod.json", e);
        }
    }

    /** Marks a mod loaded in the given version, as if its jar were in the mods folder. */
    public void addMod(String id, String version) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("version", version);
        mods.put(id, json);
    }

    public void removeMod(String id) {
        mods.remove(id);
    }

    public Map<String, JsonObject> mods() {
        return mods;
    }

    public void setConfigDir(Path dir) {
        this.configDir = dir;
    }

    public void setEnvironmentType(EnvType env) {
        this.env = env;
    }

    @Override public boolean isModLoaded(String id) { return mods.containsKey(id); }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        JsonObject json = mods.get(id);
        if (json == null) return Optional.empty();
        String version = json.has("version") ? json.get("version").getAsString() : "0";
        return Optional.of(() -> () -> () -> version);
    }

    @Override public boolean isDevelopmentEnvironment() { return false; }

    @Override public Path getConfigDir() { return configDir; }

    @Override public EnvType getEnvironmentType() { return env; }
}
