// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.loader.api;

import net.fabricmc.api.*;
import java.util.*;
import java.nio.file.*;


public interface FabricLoader {
    public static FabricLoader getInstance() {
        throw new UnsupportedOperationException("stand-in");
    }
    boolean isModLoaded(String id);
    Optional<ModContainer> getModContainer(String id);
    boolean isDevelopmentEnvironment();
    Path getConfigDir();
    EnvType getEnvironmentType();
}
