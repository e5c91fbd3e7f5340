// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import net.fabricmc.fabric.api.client.render.fluid.v1.*;
import net.fabricmc.fabric.api.client.rendering.v1.*;
import java.util.*;

/**
 * The level renderer: the sections marked for re-render are rebuilt at the next frame, where each fluid asks
 * its render handler for sprites and tint and each block with a colour provider asks it for its tint, as the
 * game's section builder does. What the last rebuild of each position drew is kept.
 */
public class class_761 {
    /** What a position was drawn with: the fluid's sprites (empty for a block) and the tint (-1 for none). */
    public record Drawn(List<class_2960> sprites, int tint) {
    }
    private final Set<Long> dirty = new LinkedHashSet<>();
    private final Map<class_2338, Drawn> drawn = new HashMap<>();
    private int rebuilt;

    /** Marks the section for re-render. */
    public void method_8571(int sx, int sy, int sz) {
        dirty.add(class_4076.method_18685(sx, sy, sz));
    }
    /** A frame: rebuilds the marked sections of the level's shown chunks. */
    public void render(class_638 level) {
        for (long s : dirty) {
            int sx = class_4076.method_18686(s), sy = class_4076.method_18689(s), sz = class_4076.method_18690(s);
            if (level == null || !level.method_8393(sx, sz)) continue;
            rebuilt++;
            for (int y = 0; y < 16; y++) for (int z = 0; z < 16; z++) for (int x = 0; x < 16; x++) {
                class_2338 pos = new class_2338(sx * 16 + x, sy * 16 + y, sz * 16 + z);
                class_2680 state = level.method_8320(pos);
                class_3610 fluid = state.method_26227();
                drawn.remove(pos);
                FluidRenderHandler handler = fluid.method_15769() ? null : FluidRenderHandlerRegistry.INSTANCE.get(fluid.method_15772());
                class_322 colors = ColorProviderRegistry.BLOCK.get(state.method_26204());
                if (handler != null) {
                    List<class_2960> sprites = new ArrayList<>();
                    for (class_1058 sprite : handler.getFluidSprites(level, pos, fluid)) sprites.add(sprite.texture());
                    drawn.put(pos, new Drawn(sprites, handler.getFluidColor(level, pos, fluid)));
                } else if (colors != null) {
                    drawn.put(pos, new Drawn(List.of(), colors.getColor(state, level, pos, 0)));
                }
            }
        }
        dirty.clear();
    }
    /** Forgets what was drawn and the sections marked, as the game does when the client's level changes. */
    public void clear() {
        dirty.clear();
        drawn.clear();
    }
    /** What the position was last drawn with, or null. */
    public Drawn drawn(class_2338 pos) {
        return drawn.get(pos);
    }
    /** Sections rebuilt so far. */
    public int rebuilt() {
        return rebuilt;
    }
    protected class_761() {
    }
}
