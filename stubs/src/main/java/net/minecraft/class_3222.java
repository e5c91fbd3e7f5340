// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;
import java.util.function.*;

/** Server player: uuid, name, level; messages go to whoever listens. */
public class class_3222 extends class_1309 {
    private final UUID uuid;
    private final String name;
    /** Receives the messages sent to the player. */
    private final Consumer<class_2561> chat;

    public class_3222(class_3218 level, String name, UUID uuid, Consumer<class_2561> chat) {
        super(class_1299.PLAYER, level);
        this.name = name;
        this.uuid = uuid;
        this.chat = chat;
    }
    public UUID method_5667() {
        return uuid;
    }
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }
    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }
    public void method_64398(class_2561 message) {
        chat.accept(message);
    }
    protected class_3222() {
        this.uuid = null;
        this.name = null;
        this.chat = null;
    }
}
