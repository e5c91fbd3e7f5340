// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import org.joml.*;


public abstract class class_3940 extends class_703 {
    public class_1058 sprite;

    protected class_3940(class_638 world, double x, double y, double z, class_1058 sprite) {
        super(world, x, y, z);
        this.sprite = sprite;
        field_17867 = 0.1f * (field_3840.method_43057() * 0.5f + 0.5f) * 2.0f;
        field_62633 = field_62634 = field_62635 = field_62636 = 1.0f;
    }
    public float field_17867;
    public float field_62633;
    public float field_62634;
    public float field_62635;
    public float field_62636;
    protected abstract class_3940.class_11941 method_74255();
    public class_3940.class_8981 method_55245() {
        throw new UnsupportedOperationException("stand-in");
    }
    protected class_3940() {
    }
    public enum class_11941 {
        field_62640, field_62641;
    }
    public interface class_8981 {
        void setRotation(Quaternionf quaternion, class_4184 camera, float tickDelta);
    }
}
