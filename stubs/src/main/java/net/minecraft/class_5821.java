// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** What a feature places with: level, origin, random, generator, config. */
public class class_5821<FC extends class_3037> {
    private final class_5281 world;
    private final class_2794 generator;
    private final class_5819 random;
    private final class_2338 origin;
    private final FC config;

    public class_5821(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin, FC config) {
        this.world = world;
        this.generator = generator;
        this.random = random;
        this.origin = origin;
        this.config = config;
    }
    public class_5281 method_33652() {
        return world;
    }
    public class_2338 method_33655() {
        return origin;
    }
    public class_5819 method_33654() {
        return random;
    }
    public class_2794 method_33653() {
        return generator;
    }
    public FC method_33656() {
        return config;
    }
    protected class_5821() {
        this(null, null, null, null, null);
    }
}
