// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.google.gson.*;
import net.fabricmc.fabric.api.client.particle.v1.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * The particle manager: makes particles by type through the factories the mods registered, each given the
 * sprites of its type's particle definition; ticks them and drops the dead, the oldest past the game's 16384.
 */
public class class_702 {
    private static final int LIMIT = 16384;
    private final Deque<class_703> particles = new ArrayDeque<>();
    private final Map<class_2396<?>, class_707<?>> factories = new HashMap<>();

    public void method_3058(class_703 particle) {
        if (particles.size() >= LIMIT) particles.removeFirst();
        particles.addLast(particle);
    }
    /**
     * Makes the factory of each registered type with the sprites of its definition, as the game does when it
     * loads its resources at start; a type registered later gets its factory when first asked.
     */
    public void reload() {
        for (class_2396<?> type : ParticleFactoryRegistry.getInstance().types()) factory(type);
    }
    /** Makes a particle of the effect's type through its factory and adds it; none when no factory makes it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public class_703 method_3056(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        class_707 factory = factory((class_2396<?>) effect);
        class_638 level = class_310.method_1551().field_1687;
        class_703 particle = factory == null || level == null ? null : factory.method_3090(effect, level, x, y, z, vx, vy, vz, level.method_8409());
        if (particle != null) method_3058(particle);
        return particle;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_707<?> factory(class_2396<?> type) {
        return factories.computeIfAbsent(type, t -> {
            ParticleFactoryRegistry.PendingParticleFactory pending = ParticleFactoryRegistry.getInstance().factory((class_2396) t);
            return pending == null ? null : pending.create(sprites(t));
        });
    }
    /** The sprites of the type's definition (assets/<ns>/particles/<path>.json), each texture under textures/particle. */
    private static FabricSpriteProvider sprites(class_2396<?> type) {
        class_2960 id = class_7923.field_41180.method_10221(type);
        if (id == null) throw new IllegalStateException("Particle type is not registered: " + type);
        List<class_1058> sprites = new ArrayList<>();
        try (InputStream in = resource("/assets/" + id.method_12836() + "/particles/" + id.method_12832() + ".json")) {
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                class_2960 texture = class_2960.method_12829(e.getAsString());
                resource("/assets/" + texture.method_12836() + "/textures/particle/" + texture.method_12832() + ".png").close();
                sprites.add(new class_1058(texture));
            }
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
        return () -> sprites.get(0);
    }
    private static InputStream resource(String path) throws FileNotFoundException {
        InputStream in = class_702.class.getResourceAsStream(path);
        if (in == null) throw new FileNotFoundException("Missing resource " + path);
        return in;
    }
    /** One client tick: ticks each particle and drops the dead. */
    public void tick() {
        for (class_703 particle : List.copyOf(particles)) particle.method_3070();
        particles.removeIf(p -> !p.method_3086());
    }
    /** Drops every particle, as the game does when the client's level changes. */
    public void clear() {
        particles.clear();
    }
    /** The particles alive, oldest first. */
    public List<class_703> particles() {
        return List.copyOf(particles);
    }
    protected class_702() {
    }
}
