package dev.pritavan.core.api;

import dev.pritavan.core.RiverEngine;

import net.minecraft.class_3218;

/**
 * One reason a river may not be placed, decided for each candidate's footprint. {@code true} refuses it.
 */
@FunctionalInterface
public interface FootprintVeto {
  /**
   * The footprint is the box x0..x1, z0..z1, minY..maxY. Returning true vetoes placement.
   */
  boolean blocks(class_3218 level, RiverEngine engine, int x0, int z0, int minY, int x1, int z1, int maxY);
}
