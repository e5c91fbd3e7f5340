package dev.pritavan.compat;

import dev.pritavan.flow.StreamFlowGrid;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2960;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Spawns cascade particles off a stream's edges, pushed outward from the column. Uses <em>Effective</em>'s
 * {@code effective:cascade} and Particular's {@code particular:cascade}, each only when it is registered; with
 * neither present nothing is spawned.
 */
public final class CascadeBridge {
  // Horizontal outward direction for each of the four cardinal edge bits (+X, -X, +Z, -Z).
  private static final int[] EDGE_DX = {1, -1, 0, 0};
  /**
   * Index i of both arrays belongs to edge bit 1 << i, so the mask from openSides and the loop in
   * fireAt must keep this order.
   */
  private static final int[] EDGE_DZ = {0, 0, 1, -1};

  private CascadeBridge() {}

  /**
   * True when the column has a stream angle (-1 means none) or the fluid is registered under the
   * pritavan namespace. An empty fluid without an angle is never ours.
   */
  public static boolean ours(class_1922 level, class_2338 pos) {
    if (StreamFlowGrid.angleForPhysics(level, pos.method_10263(), pos.method_10260()) != -1) return true;
    class_3610 fluid = level.method_8316(pos);
    if (fluid.method_15769()) return false;
    return "pritavan".equals(class_7923.field_41173.method_10221(fluid.method_15772()).method_12836());
  }

  /**
   * Returns false only when neither cascade particle is registered. Otherwise at least one edge
   * always fires and the result is true.
   */
  public static boolean fireAt(class_1937 level, int x, int y, int z, int fallHeight) {
    class_2394 cascade = effectiveCascade();
    class_2394 particular = ParticularCompat.cascade();
    if (cascade == null && particular == null) return false;
    int sides = openSides(level, x, y, z);
    // With no open edge all four fire, so an enclosed column still throws spray.
    if (sides == 0) sides = 0b1111;
    class_5819 random = level.method_8409();
    // Falls deeper than 4 add nothing more: 0 gives 0.8, 2 gives 1.4, and 4 or more gives 2.0.
    double strength = 0.8 + 0.3 * Math.min(fallHeight, 4);
    for (int bit = 0; bit < 4; bit++) {
      if ((sides & (1 << bit)) == 0) continue;
      int dx = EDGE_DX[bit];
      int dz = EDGE_DZ[bit];
      double along = (random.method_43058() - 0.5) * 0.7;
      // The particle sits 0.55 from the centre, just past the block face. It is jittered up to
      // 0.35 either way along that face only.
      double px = x + 0.5 + dx * 0.55 + (dx == 0 ? along : 0);
      double pz = z + 0.5 + dz * 0.55 + (dz == 0 ? along : 0);
      double py = y + 0.9 + random.method_43058() * 0.15;
      // At strength 2.0 the outward speed spans 0.08 to 0.2.
      double out = (0.4 + random.method_43058() * 0.6) * strength / 10.0;
      double vy = random.method_43058() * strength / 10.0;
      if (cascade != null) {
        level.method_8406(cascade, px, py, pz, dx * out, vy, dz * out);
      }
      if (particular != null) {
        // Particular's particle gets half of Effective's velocity on every axis.
        level.method_8406(particular, px, py, pz, dx * out * 0.5, vy * 0.5, dz * out * 0.5);
      }
    }
    return true;
  }

  // Edges whose neighbour holds fluid that isn't fed by falling fluid from above.
  private static int openSides(class_1937 level, int x, int y, int z) {
    int mask = 0;
    class_2338.class_2339 cursor = new class_2338.class_2339();
    for (int bit = 0; bit < 4; bit++) {
      int nx = x + EDGE_DX[bit];
      int nz = z + EDGE_DZ[bit];
      class_3610 side = level.method_8316(cursor.method_10103(nx, y, nz));
      if (!side.method_15769()) {
        class_3610 up = level.method_8316(cursor.method_10103(nx, y + 1, nz));
        // Not every fluid state carries the falling property, so its presence is checked before it
        // is read.
        boolean falling = up.method_28498(class_3609.field_15902) && up.method_11654(class_3609.field_15902);
        if (!falling) {
          mask |= (1 << bit);
        }
      }
    }
    return mask;
  }

  private static final class_2960 EFFECTIVE_CASCADE_ID =
      class_2960.method_60655("effective", "cascade");
  private static boolean effectiveParticleResolved;
  private static class_2394 effectiveCascadeParticle;

  // Resolves Effective's cascade particle once; null when it isn't registered.
  private static class_2394 effectiveCascade() {
    if (!effectiveParticleResolved) {
      class_2396<?> type = class_7923.field_41180.method_10223(EFFECTIVE_CASCADE_ID).map(class_6880::comp_349).orElse(null);
      effectiveCascadeParticle = type instanceof class_2394 particle ? particle : null;
      effectiveParticleResolved = true;
    }
    return effectiveCascadeParticle;
  }
}
