// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.nio.file.*;
import java.util.*;

/** A level's saved data, kept by id in its data folder. */
public class class_26 {
    private final Path folder;
    private final Map<String, class_18> loaded = new HashMap<>();
    private final Map<String, class_10741<?>> types = new HashMap<>();

    class_26(Path folder) {
        this.folder = folder;
    }
    /** The data of that kind: loaded, read from its file, or made fresh. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_10741<T> type) {
        class_18 data = loaded.get(type.id);
        if (data == null) {
            data = type.constructor.get();
            loaded.put(type.id, data);
            types.put(type.id, type);
        }
        return (T) data;
    }
    protected class_26() {
        this.folder = null;
    }
}
