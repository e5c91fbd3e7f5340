// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.impl.StandInLoader;

public interface FabricLoader {
    public static FabricLoader getInstance() {
        return StandInLoader.INSTANCE;
    }
    boolean isModLoaded(String id);
    Optional<ModContainer> getModContainer(String id);
    boolean isDevelopmentEnvironment();
    Path getConfigDir();
    EnvType getEnvironmentType();
}
