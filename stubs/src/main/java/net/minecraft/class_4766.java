// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/**
 * Biome by climate: ocean where the continentalness is low, river on a thin band of humidity near zero,
 * snowy plains where it is cold, forest where it is humid, plains elsewhere.
 */
public class class_4766 extends class_1966 {
    private final class_6880<class_1959> plains, forest, snowy, river, ocean;

    public class_4766(class_6880<class_1959> plains, class_6880<class_1959> forest, class_6880<class_1959> snowy,
            class_6880<class_1959> river, class_6880<class_1959> ocean) {
        this.plains = plains;
        this.forest = forest;
        this.snowy = snowy;
        this.river = river;
        this.ocean = ocean;
    }
    public class_6880<class_1959> method_38167(class_6544.class_6553 point) {
        return pick(point);
    }
    @Override
    class_6880<class_1959> pick(class_6544.class_6553 point) {
        float temperature = point.comp_112() / 10000f, humidity = point.comp_113() / 10000f, continents = point.comp_114() / 10000f;
        if (continents < -0.19f) return ocean;
        if (Math.abs(humidity) < 0.02f) return river;
        if (temperature < -0.45f) return snowy;
        if (humidity > 0.3f) return forest;
        return plains;
    }
    protected class_4766() {
        this(null, null, null, null, null);
    }
}
