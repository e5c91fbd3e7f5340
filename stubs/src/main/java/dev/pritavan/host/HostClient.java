// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package dev.pritavan.host;

import com.google.gson.*;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.client.networking.v1.*;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.*;
import java.util.*;

/**
 * The client beside the server in the same process, as in single player: a client level that shows the
 * server's chunks around the player (CHUNK_LOAD, CHUNK_UNLOAD), the client player whose moves reach the server's
 * player, the tasks handed to the client (payloads from the server among them), END_CLIENT_TICK and a frame each tick,
 * DISCONNECT at stop. Console lines: {@code show} prints the particles, sounds and drawn fluid around the player,
 * {@code config} opens the Mod Menu config screen and prints its widgets,
 * {@code click <n>} and {@code type <n> <text>} act on widget n, {@code hover <n>} prints its tooltip,
 * {@code close} closes the screen.
 */
public final class HostClient extends class_310 {
    private final HostExample.Server server;
    private final class_634 connection = new class_634() { };
    /** Ticks of the last second that ended in a frame; each tick draws one. */
    private final ArrayDeque<Integer> frames = new ArrayDeque<>();
    private int ticks;
    /** Where the server's player was left by the client's last move; null before the client player has one. */
    private double[] sent;

    /** Loads the particle factories, then joins the server: the client level of its player, with the chunks around it. */
    HostClient(HostExample.Server server) {
        this.server = server;
        field_1713.reload();
        followPlayer();
    }

    /**
     * One client tick: the level of the server's player and its chunks, the queued tasks (as packets arrive
     * after the chunks they speak of), the level, sounds and particles unless paused, then END_CLIENT_TICK and a
     * frame, which rebuilds the sections marked for re-render.
     */
    public void tick() {
        followPlayer();
        runTasks();
        if (!method_1493()) {
            field_1687.tick();
            method_1483().tick();
            field_1713.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        field_1769.render(field_1687);
        frames.addLast(++ticks);
        while (frames.peekFirst() <= ticks - 20) frames.removeFirst();
        fps = frames.size();
    }

    /**
     * The client's own moves reach the server's player, as its movement packets do; where the server moved its player
     * (tp, to another level too), the client level and player follow it. The chunks around the player are shown.
     */
    private void followPlayer() {
        class_3222 player = server.player;
        class_3218 at = player.method_51469();
        if (field_1687 == null || field_1687.method_27983() != at.method_27983()) {
            leaveLevel();
            field_1687 = new class_638(at.method_27983(), at.method_8597(), at.method_30349());
            field_1724 = new class_746(field_1687);
        }
        double[] pos = {player.method_23317(), player.method_23318(), player.method_23321()};
        if (Arrays.equals(pos, sent)) server.moved(field_1724.method_23317(), field_1724.method_23318(), field_1724.method_23321());
        else field_1724.method_5814(pos[0], pos[1], pos[2]);
        sent = new double[]{player.method_23317(), player.method_23318(), player.method_23321()};
        showChunks(at, player.method_31477() >> 4, player.method_31479() >> 4);
    }

    /** Shows the server's chunks within the view distance of chunk cx, cz and drops those beyond it. */
    private void showChunks(class_3218 at, int cx, int cz) {
        for (class_2818 chunk : field_1687.method_2935().chunks()) {
            class_1923 pos = chunk.method_12004();
            if (Math.abs(pos.field_9181 - cx) > HostExample.RADIUS || Math.abs(pos.field_9180 - cz) > HostExample.RADIUS) {
                field_1687.unloadChunk(pos.field_9181, pos.field_9180);
                ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(field_1687, chunk);
            }
        }
        for (int dz = -HostExample.RADIUS; dz <= HostExample.RADIUS; dz++) {
            for (int dx = -HostExample.RADIUS; dx <= HostExample.RADIUS; dx++) {
                class_2818 chunk = at.method_14178().method_12126(cx + dx, cz + dz, false);
                if (chunk == null || field_1687.method_2935().method_12123(cx + dx, cz + dz)) continue;
                field_1687.loadChunk(chunk);
                ClientChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(field_1687, chunk);
            }
        }
    }

    /** Drops the level's chunks (CHUNK_UNLOAD each), its particles and drawn sections, the level and the player. */
    private void leaveLevel() {
        if (field_1687 == null) return;
        for (class_2818 chunk : field_1687.method_2935().chunks()) {
            field_1687.unloadChunk(chunk.method_12004().field_9181, chunk.method_12004().field_9180);
            ClientChunkEvents.CHUNK_UNLOAD.invoker().onChunkUnload(field_1687, chunk);
        }
        field_1713.clear();
        field_1769.clear();
        field_1687 = null;
        field_1724 = null;
        sent = null;
    }

    /** Runs a console line that belongs to the client; returns false for any other line. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "show" -> {
                show();
                return true;
            }
            case "config" -> openConfig();
            case "click", "type", "hover" -> {
                List<class_339> widgets = widgets();
                int n = words.length > 1 && words[1].matches("\\d+") ? Integer.parseInt(words[1]) : 0;
                if (n < 1 || n > widgets.size()) {
                    System.out.println(field_1755 == null ? "No screen is open; type config" : "No widget " + (words.length > 1 ? words[1] : ""));
                } else if (words[0].equals("click")) {
                    click(widgets.get(n - 1));
                } else if (words[0].equals("hover")) {
                    class_7919 tip = widgets.get(n - 1).method_51254();
                    System.out.println(tip == null ? "(no tooltip)" : tip.text().getString());
                    return true;
                } else if (widgets.get(n - 1) instanceof class_342 box) {
                    box.method_1852(words.length > 2 ? words[2] : "");
                } else {
                    System.out.println("Widget " + n + " takes no text");
                }
            }
            case "close" -> {
                if (field_1755 != null) field_1755.method_25419();
            }
            default -> {
                return false;
            }
        }
        printScreen();
        return true;
    }

    /**
     * Prints what the client shows: the particles alive by kind and the one nearest the player, the sounds
     * playing, the sections rebuilt, and the fluid drawn nearest the player with its sprites and tint.
     */
    private void show() {
        Map<String, Integer> kinds = new TreeMap<>();
        class_703 nearest = null;
        for (class_703 p : field_1713.particles()) {
            kinds.merge(p.getClass().getSimpleName(), 1, Integer::sum);
            if (nearest == null || distance(p.field_3874, p.field_3854, p.field_3871) < distance(nearest.field_3874, nearest.field_3854, nearest.field_3871)) nearest = p;
        }
        System.out.println("particles: " + kinds + (nearest == null ? "" : String.format(Locale.ROOT,
                "; nearest at %.1f, %.1f, %.1f", nearest.field_3874, nearest.field_3854, nearest.field_3871)));
        Map<String, Integer> sounds = new TreeMap<>();
        for (class_1113 s : method_1483().played()) {
            if (s instanceof class_1101 t && method_1483().method_4877(s)) sounds.merge(t.method_4775().toString(), 1, Integer::sum);
        }
        System.out.println("sounds playing: " + sounds);
        class_2338 at = null;
        class_2338 feet = field_1724.method_24515();
        for (int r = 0; r <= 16 && at == null; r++) {
            for (int y = -r; y <= r && at == null; y++) for (int z = -r; z <= r && at == null; z++) for (int x = -r; x <= r; x++) {
                if (Math.max(Math.abs(x), Math.max(Math.abs(y), Math.abs(z))) != r) continue;
                class_2338 pos = new class_2338(feet.method_10263() + x, feet.method_10264() + y, feet.method_10260() + z);
                class_761.Drawn d = field_1769.drawn(pos);
                if (d != null && !d.sprites().isEmpty()) {
                    at = pos;
                    break;
                }
            }
        }
        class_761.Drawn d = at == null ? null : field_1769.drawn(at);
        System.out.println("sections rebuilt: " + field_1769.rebuilt() + "; " + (d == null ? "no fluid drawn within 16 blocks"
                : "fluid drawn nearest at " + at.method_23854() + ": " + d.sprites() + " tint #" + String.format("%06x", d.tint() & 0xFFFFFF)));
    }

    /** The squared distance from the player. */
    private double distance(double x, double y, double z) {
        double dx = x - field_1724.method_23317(), dy = y - field_1724.method_23318(), dz = z - field_1724.method_23321();
        return dx * dx + dy * dy + dz * dz;
    }

    /** Opens the config screen of the first mod whose fabric.mod.json names a modmenu entrypoint. */
    void openConfig() {
        for (JsonObject mod : StandInLoader.INSTANCE.mods().values()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("modmenu")) continue;
            JsonElement e = entrypoints.getAsJsonArray("modmenu").get(0);
            String name = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                ModMenuApi api = (ModMenuApi) Class.forName(name).getDeclaredConstructor().newInstance();
                method_1507(api.getModConfigScreenFactory().create(field_1755));
            } catch (ReflectiveOperationException ex) {
                System.out.println("Mod Menu entrypoint " + name + " cannot be created: " + ex);
            }
            return;
        }
        System.out.println("No mod has a config screen for Mod Menu");
    }

    /** A click on the widget: a button or cycling button is pressed; a text box takes the focus only. */
    private static void click(class_339 widget) {
        if (widget instanceof class_5676<?> cycling) cycling.method_25306();
        else if (widget instanceof class_4185 button) button.method_25306();
    }

    /** The open screen's widgets, in order. */
    private List<class_339> widgets() {
        List<class_339> out = new ArrayList<>();
        if (field_1755 != null) {
            for (class_364 child : field_1755.method_25396()) if (child instanceof class_339 w) out.add(w);
        }
        return out;
    }

    /** Prints the open screen: its title, each widget numbered, then the other text it draws. */
    private void printScreen() {
        if (field_1755 == null) {
            System.out.println("No screen open");
            return;
        }
        class_332 context = new class_332(WIDTH, HEIGHT);
        field_1755.method_25394(context, 0, 0, 0);
        System.out.println("== " + field_1755.method_25440().getString() + " ==");
        Set<String> shown = new HashSet<>(Set.of(field_1755.method_25440().getString()));
        List<class_339> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            class_339 w = widgets.get(i);
            String message = w.method_25369().getString();
            shown.add(message);
            String text = w instanceof class_342 box ? message + " = [" + box.method_1882() + "]  (type " + (i + 1) + " <value>)"
                    : w instanceof class_5676<?> ? message + "  (click cycles)" : "[" + message + "]";
            if (w instanceof class_342 box) shown.add(box.method_1882());
            System.out.println(String.format("%3d  %s%s", i + 1, text, w.field_22763 ? "" : "  (inactive)"));
        }
        for (class_332.Drawn d : context.drawn()) {
            if (shown.add(d.text())) System.out.println("     " + d.text());
        }
    }

    /** DISCONNECT, then the level is left and the screen closed. */
    public void stop() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        leaveLevel();
        field_1755 = null;
        shutDown();
    }
}
