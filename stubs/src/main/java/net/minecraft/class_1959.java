// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/**
 * Biome: climate, colours, and its placed features by generation step. It implements the mod's accessor
 * interface as the game does once the accessor mixin is applied.
 */
public class class_1959 implements dev.pritavan.fabric.mixin.BiomeClimateAccessor {
    private final float temperature;
    private final class_1959.class_5482 climateSettings;
    private final int waterColor;
    private final int grassColor;
    private final int foliageColor;
    private final class_5485 generationSettings;
    private final class_5483 spawnSettings = new class_5483();

    public class_1959(float temperature, float downfall, int waterColor, int grassColor, int foliageColor, class_5485 generationSettings) {
        this.temperature = temperature;
        this.climateSettings = new class_5482(downfall);
        this.waterColor = waterColor;
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.generationSettings = generationSettings;
    }
    public float method_8712() {
        return temperature;
    }
    public int method_8687() {
        return waterColor;
    }
    public int method_8711(double x, double z) {
        return grassColor;
    }
    public int method_8698() {
        return foliageColor;
    }
    /** Temperature at pos: falls by 1/600 a block above sea level + 17. */
    private float temperatureAt(class_2338 pos, int seaLevel) {
        int above = pos.method_10264() - (seaLevel + 17);
        return above > 0 ? temperature - above / 600f : temperature;
    }
    public boolean method_39927(class_2338 pos, int seaLevel) {
        return temperatureAt(pos, seaLevel) >= 0.15f;
    }
    public boolean method_33599(class_2338 pos, int seaLevel) {
        return !method_39927(pos, seaLevel);
    }
    /** The climate settings field, as the applied accessor mixin reads it. */
    @Override
    public class_1959.class_5482 pritavan$climate() {
        return climateSettings;
    }
    public class_5485 method_30970() {
        return generationSettings;
    }
    public class_5483 method_30966() {
        return spawnSettings;
    }
    protected class_1959() {
        this(0.8f, 0.4f, 0x3F76E4, 0x91BD59, 0x77AB2F, new class_5485());
    }
    public record class_5482(float comp_846) {
    }
}
