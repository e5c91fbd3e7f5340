package dev.pritavan.compat;

import dev.pritavan.Constants;
import dev.pritavan.platform.Services;

import java.lang.reflect.Field;

import net.minecraft.class_310;
import net.minecraft.class_6908;

/**
 * Compat with the Physics Mod, reached reflectively so this class loads safely when Physics Mod is absent.
 *
 * <p>{@link #silenceWaterEffect()} turns its {@code liquidPhysics} flowing-water effect off once.
 * {@link #clientTick()} keeps its {@code oceanPhysics} switch on only while the player stands in an ocean biome,
 * and puts the original value back when no world is loaded; it does nothing while the {@code physicsModWater}
 * setting is 0.
 */
public final class PhysicsModCompat {
  private static volatile boolean silenced;

  // Looked up once; null when Physics Mod is absent or the field stopped working.
  private static Field oceanField;
  private static boolean oceanLookedUp;
  // The switch's value before we first wrote to it, put back when no world is loaded.
  private static boolean oceanOriginal;
  private static boolean oceanHeld;
  // What we last decided on, so the switch is only written when the answer changes.
  private static boolean oceanWanted;
  // Consecutive polls whose fresh answer disagreed with the last decision, so one odd read can't flip the switch.
  private static int disagreeStreak;
  private static int ticks;

  private PhysicsModCompat() {}

  /**
   * Every ten client ticks, turns {@code oceanPhysics} on only while the player is in an ocean biome and the user
   * had it on, once the new answer has held for two polls. With no world or player loaded, restores the original
   * value.
   */
  public static void clientTick() {
    // With the setting at 0 nothing runs, not even the restore, so a switch already changed stays
    // as it is.
    if (Services.PLATFORM.physicsModWater() == 0) return;
    silenceWaterEffect();
    Field field = oceanField();
    if (field == null) return;
    class_310 client = class_310.method_1551();
    if (client.field_1687 != null && client.field_1724 != null) {
      // Poll only every ten ticks.
      if (++ticks % 10 != 0) return;
      boolean inOcean = client.field_1687.method_23753(client.field_1724.method_24515()).method_40220(class_6908.field_36509);
      try {
        // The first poll in a world captures the user's value and starts the decision there.
        // Nothing is written until a real change persists.
        if (!oceanHeld) {
          oceanOriginal = field.getBoolean(null);
          oceanHeld = true;
          oceanWanted = oceanOriginal;
        }
        // Never turns the switch on when the user had it off.
        boolean want = oceanOriginal && inOcean;
        // A new answer must differ from the last decision on two polls in a row (20 ticks) before
        // it is written. One agreeing poll resets the count.
        disagreeStreak = want == oceanWanted ? 0 : disagreeStreak + 1;
        if (disagreeStreak < 2) return;
        disagreeStreak = 0;
        oceanWanted = want;
        if (field.getBoolean(null) != want) field.setBoolean(null, want);
      } catch (ReflectiveOperationException | LinkageError | SecurityException e) {
        // Reflection failed; stop using the field.
        oceanField = null;
      }
      return;
    }
    restoreOcean(field);
  }

  /** Puts the switch back to the value it had before we first wrote to it. */
  private static void restoreOcean(Field field) {
    if (!oceanHeld) return;
    try {
      field.setBoolean(null, oceanOriginal);
    } catch (ReflectiveOperationException | LinkageError | SecurityException e) {
      // Ignored; the held value is released either way.
    }
    // Released even if the write failed, so the next world captures the value afresh.
    oceanHeld = false;
    disagreeStreak = 0;
  }

  /** {@code ConfigClient#oceanPhysics}, or {@code null} when Physics Mod isn't present. */
  private static Field oceanField() {
    if (!oceanLookedUp) {
      // Set before trying, so a failed lookup isn't retried. Once clientTick clears the field
      // after a failure, it stays null for the rest of the run.
      oceanLookedUp = true;
      try {
        Field field = Class.forName("net.diebuddies.config.ConfigClient").getField("oceanPhysics");
        field.setAccessible(true);
        oceanField = field;
      } catch (ReflectiveOperationException | LinkageError | SecurityException e) {
        oceanField = null;
      }
    }
    return oceanField;
  }

  /** Turns off the Physics Mod's {@code liquidPhysics} flowing-water effect, once per run. */
  public static void silenceWaterEffect() {
    if (silenced) return;
    // Marked before the attempt, so the lookup runs once per run and a failure is logged only
    // once.
    silenced = true;
    try {
      Field liquidPhysics = Class.forName("net.diebuddies.config.ConfigClient").getField("liquidPhysics");
      liquidPhysics.setAccessible(true);
      if (liquidPhysics.getBoolean(null)) {
        liquidPhysics.setBoolean(null, false);
        Constants.LOG.info("Streams Reflowing: turned off the Physics Mod's flowing-water effect so stream currents animate cleanly (setting 'physicsModWater').");
      }
    } catch (ReflectiveOperationException | LinkageError | SecurityException e) {
      // Physics Mod isn't installed or doesn't have this field.
      Constants.LOG.debug("Streams Reflowing: no Physics Mod water compat ({}).", e.toString());
    }
  }
}
