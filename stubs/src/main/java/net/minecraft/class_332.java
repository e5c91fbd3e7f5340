// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
// The draw context records each text drawn, with where and in which colour, in draw order.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_332 {
    /** A text drawn: its string, x (the centre for centred text), y and colour. */
    public record Drawn(String text, int x, int y, int color) {}

    private final List<Drawn> drawn = new ArrayList<>();
    private final int width;
    private final int height;

    public class_332(int width, int height) {
        this.width = width;
        this.height = height;
    }
    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        drawn.add(new Drawn(text.getString(), centerX, y, color));
    }
    public int method_25303(class_327 font, String text, int x, int y, int color) {
        drawn.add(new Drawn(text, x, y, color));
        return x + class_327.INSTANCE.method_1727(text);
    }
    public int method_51421() {
        return width;
    }
    public int method_51443() {
        return height;
    }
    /** Everything drawn so far. */
    public List<Drawn> drawn() {
        return Collections.unmodifiableList(drawn);
    }
    protected class_332() {
        this(0, 0);
    }
}
