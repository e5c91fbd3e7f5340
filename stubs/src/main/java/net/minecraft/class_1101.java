// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;


/** A tickable sound: plays until it stops itself. */
public abstract class class_1101 implements class_1113 {
    private boolean stopped;
    private final class_3414 sound;

    protected class_1101(class_3414 sound, class_3419 category, class_5819 random) {
        this.sound = sound;
    }
    /** The id of the sound event this plays. */
    public class_2960 method_4775() {
        return sound.method_14833();
    }
    protected boolean field_5446;
    protected int field_5451;
    protected float field_5442;
    protected float field_5441;
    protected class_1113.class_1114 field_5440;
    protected double field_5439;
    protected double field_5450;
    protected double field_5449;
    public boolean method_4793() {
        return stopped;
    }
    public float method_4781() {
        return field_5442;
    }
    protected final void method_24876() {
        stopped = true;
    }
    public abstract void method_16896();
    protected class_1101() {
        this.sound = null;
    }
}
