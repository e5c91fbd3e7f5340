// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.fabricmc.fabric.api.event;


public abstract class Event<T> {
    public void register(T listener) {
    }
    public T invoker() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected Event() {
    }
}
