// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Block base: holds the settings. */
public abstract class class_4970 {
    /** What a block is like, for the few physical tests the stand-in makes. */
    enum Kind { AIR, SOLID, LIQUID, PLANT, SEA_PLANT, LAYER, LEAVES, VOID }

    final class_2251 settings;

    class_4970(class_2251 settings) {
        this.settings = settings;
    }
    protected class_4970() {
        this(new class_2251(Kind.SOLID));
    }
    /** Block settings: kind, map colour and registry key. */
    public static class class_2251 {
        Kind kind;
        class_3620 color;
        class_5321<class_2248> key;

        class_2251(Kind kind) {
            this.kind = kind;
        }
        public static class_4970.class_2251 method_9630(class_4970 block) {
            class_2251 copy = new class_2251(block.settings.kind);
            copy.color = block.settings.color;
            return copy;
        }
        public class_4970.class_2251 method_31710(class_3620 color) {
            this.color = color;
            return this;
        }
        public class_4970.class_2251 method_63500(class_5321<class_2248> key) {
            this.key = key;
            return this;
        }
        protected class_2251() {
            this(Kind.SOLID);
        }
    }
}
