// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Leaves block; persistent leaves do not decay. */
public class class_2397 extends class_2248 {
    public static final class_2746 field_11200 = class_2741.field_12514;

    class_2397(class_4970.class_2251 settings) {
        super(settings);
    }
    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(field_11200);
    }
    protected class_2397() {
        this(new class_4970.class_2251(Kind.LEAVES));
    }
}
