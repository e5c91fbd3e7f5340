// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.google.gson.JsonParser;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

/**
 * The sound manager: records every sound played. A tickable sound plays, ticked each client tick, until it
 * stops; any other sound is over at the next tick.
 */
public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();
    private final List<class_1113> playing = new ArrayList<>();

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }
    /** Plays the sound, unless it is over or its event is not in its namespace's sounds.json. */
    public void method_4873(class_1113 sound) {
        if (sound instanceof class_1101 t && t.method_4793()) return;
        if (sound instanceof class_1101 t && !known(t.method_4775())) {
            System.out.println("Unable to play unknown soundEvent: " + t.method_4775());
            return;
        }
        played.add(sound);
        playing.add(sound);
    }
    /** The sound events of each namespace's sounds.json, read once; empty when it has none. */
    private static final Map<String, Set<String>> EVENTS = new HashMap<>();

    private static boolean known(class_2960 id) {
        return EVENTS.computeIfAbsent(id.method_12836(), ns -> {
            try (InputStream in = class_1144.class.getResourceAsStream("/assets/" + ns + "/sounds.json")) {
                return in == null ? Set.of()
                        : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }).contains(id.method_12832());
    }
    /** One client tick: ticks the tickable sounds and drops those that are over. */
    public void tick() {
        for (Iterator<class_1113> it = playing.iterator(); it.hasNext(); ) {
            class_1113 sound = it.next();
            if (sound instanceof class_1101 t) {
                t.method_16896();
                if (t.method_4793()) it.remove();
            } else {
                it.remove();
            }
        }
    }
    /** Every sound played, in order. */
    public List<class_1113> played() {
        return Collections.unmodifiableList(played);
    }
    protected class_1144() {
    }
}
