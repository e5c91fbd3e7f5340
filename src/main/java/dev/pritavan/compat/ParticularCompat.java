package dev.pritavan.compat;

import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2960;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * Resolves Particular's falling-water "cascade" particle type, {@code particular:cascade}, from the particle
 * registry. Whether Particular is present falls out of whether the registry entry exists.
 */
public final class ParticularCompat {
  private static final class_2960 CASCADE_ID =
      class_2960.method_60655("particular", "cascade");
  private static boolean resolved = false;
  private static class_2394 cascade = null;

  private ParticularCompat() {}

  /**
   * Particular's falling-water particle, or {@code null} when Particular isn't present (or its type isn't usable
   * as particle options directly). Resolved once.
   */
  public static class_2394 cascade() {
    // The lookup runs once. A missing entry is cached as null too, so later registrations aren't
    // seen.
    if (!resolved) {
      class_2396<?> type = class_7923.field_41180.method_10223(CASCADE_ID).map(class_6880::comp_349).orElse(null);
      // A registered type that isn't itself particle options also yields null.
      cascade = type instanceof class_2394 opts ? opts : null;
      resolved = true;
    }
    return cascade;
  }
}
