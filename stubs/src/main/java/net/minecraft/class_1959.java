// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import com.mojang.serialization.*;
import java.util.*;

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
    /**
     * Reads and writes a biome as data packs write it: temperature, downfall, effects (water_color, and
     * grass_color and foliage_color, which default to the plains colours) and features, one list of placed
     * feature ids for each generation step, taken from the registry given. Other fields are not read.
     */
    public static Codec<class_1959> codec(class_2378<class_6796> placed) {
        return Codec.of(new Encoder<>() {
            @Override public <T> DataResult<T> encodeStart(DynamicOps<T> ops, class_1959 biome) {
                List<T> steps = new ArrayList<>();
                for (class_6885<class_6796> step : biome.generationSettings.method_30983()) {
                    List<T> ids = new ArrayList<>();
                    for (class_6880<class_6796> h : step) {
                        if (h.method_40230().isEmpty()) return DataResult.error(() -> "Placed feature outside a registry");
                        ids.add(ops.createString(h.method_40230().get().method_29177().toString()));
                    }
                    steps.add(ops.createList(ids));
                }
                Map<String, T> effects = new LinkedHashMap<>();
                effects.put("water_color", ops.createNumeric(biome.waterColor));
                effects.put("grass_color", ops.createNumeric(biome.grassColor));
                effects.put("foliage_color", ops.createNumeric(biome.foliageColor));
                Map<String, T> out = new LinkedHashMap<>();
                out.put("temperature", ops.createNumeric(biome.temperature));
                out.put("downfall", ops.createNumeric(biome.climateSettings.comp_846()));
                out.put("effects", ops.createMap(effects));
                out.put("features", ops.createList(steps));
                return DataResult.success(ops.createMap(out));
            }
        }, new Decoder<>() {
            @Override public <T> DataResult<class_1959> parse(DynamicOps<T> ops, T input) {
                DataResult<Map<String, T>> map = ops.getMap(input);
                if (!map.isSuccess()) return map.map(x -> null);
                Map<String, T> m = map.getOrThrow();
                DataResult<Float> temperature = Codec.FLOAT.fieldOf("temperature").decode(ops, m);
                DataResult<Float> downfall = Codec.FLOAT.fieldOf("downfall").decode(ops, m);
                DataResult<Map<String, T>> effects = m.containsKey("effects") ? ops.getMap(m.get("effects")) : DataResult.error(() -> "No key effects");
                DataResult<List<List<class_2960>>> features = class_2960.field_25139.listOf().listOf().optionalFieldOf("features", List.of()).decode(ops, m);
                for (DataResult<?> r : List.of(temperature, downfall, effects, features)) if (!r.isSuccess()) return r.map(x -> null);
                Map<String, T> e = effects.getOrThrow();
                DataResult<Integer> water = Codec.INT.fieldOf("water_color").decode(ops, e);
                if (!water.isSuccess()) return water.map(x -> null);
                int grass = Codec.INT.optionalFieldOf("grass_color", 0x91BD59).decode(ops, e).result().orElse(0x91BD59);
                int foliage = Codec.INT.optionalFieldOf("foliage_color", 0x77AB2F).decode(ops, e).result().orElse(0x77AB2F);
                class_5485 settings = new class_5485();
                List<List<class_2960>> steps = features.getOrThrow();
                for (int s = 0; s < steps.size() && s < class_2893.class_2895.values().length; s++) {
                    for (class_2960 id : steps.get(s)) {
                        Optional<class_6880<class_6796>> h = placed.method_10223(id);
                        if (h.isEmpty()) return DataResult.error(() -> "Unknown placed feature: " + id);
                        settings.add(class_2893.class_2895.values()[s], h.get());
                    }
                }
                return DataResult.success(new class_1959(temperature.getOrThrow(), downfall.getOrThrow(),
                        water.getOrThrow(), grass, foliage, settings));
            }
        });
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
