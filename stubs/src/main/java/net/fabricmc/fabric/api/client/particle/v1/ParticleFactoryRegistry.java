// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.*;


public interface ParticleFactoryRegistry {
    public static ParticleFactoryRegistry getInstance() {
        throw new UnsupportedOperationException("stand-in");
    }
    <T extends class_2394> void register(class_2396<T> type, PendingParticleFactory<T> constructor);
    public interface PendingParticleFactory<T extends net.minecraft.class_2394> {
        class_707<T> create(FabricSpriteProvider provider);
    }
}
