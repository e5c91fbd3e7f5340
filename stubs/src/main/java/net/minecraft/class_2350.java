// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;

/** Block face direction: down, up, north, south, west, east. */
public enum class_2350 {
    field_11033(0, -1, 0), field_11036(0, 1, 0), field_11043(0, 0, -1), field_11035(0, 0, 1), field_11039(-1, 0, 0), field_11034(1, 0, 0);

    private final int dx;
    private final int dy;
    private final int dz;

    class_2350(int dx, int dy, int dz) {
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }
    public int method_10148() {
        return dx;
    }
    /** Y offset. */
    public int method_10164() {
        return dy;
    }
    public int method_10165() {
        return dz;
    }
    public class_2350.class_2351 method_10166() {
        return dx != 0 ? class_2351.field_11048 : dy != 0 ? class_2351.field_11052 : class_2351.field_11051;
    }
    public class_2350 method_10170() {
        return switch (this) {
            case field_11043 -> field_11034;
            case field_11034 -> field_11035;
            case field_11035 -> field_11039;
            case field_11039 -> field_11043;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }
    public class_2350 method_10160() {
        return method_10170().method_10153();
    }
    public class_2350 method_10153() {
        return switch (this) {
            case field_11033 -> field_11036;
            case field_11036 -> field_11033;
            case field_11043 -> field_11035;
            case field_11035 -> field_11043;
            case field_11039 -> field_11034;
            case field_11034 -> field_11039;
        };
    }
    public enum class_2351 {
        field_11048, field_11052, field_11051;
    }
    /** Direction group; the horizontal one holds north, east, south, west. */
    public enum class_2353 implements Iterable<class_2350> {
        field_11062;
        private static final List<class_2350> HORIZONTAL = List.of(field_11043, field_11034, field_11035, field_11039);
        public Iterator<class_2350> iterator() {
            return HORIZONTAL.iterator();
        }
        public class_2350 method_10183(class_5819 random) {
            return HORIZONTAL.get(random.method_43048(HORIZONTAL.size()));
        }
    }
}
