/*
 * Checks which mixins StreamsMixinPlugin lets apply. The answer depends on the mods registered
 * with the loader and on the classes present on the test classpath. Mixin names are built from a
 * fixed package prefix and the target class name is a dummy. Cascade mixins need their mod plus a
 * probed method, the partner mixin needs its mod, the sable_beyond mixin needs version 0.5 or
 * later, and other mixins apply. Teardown removes every added mod so tests do not leak into each
 * other.
 */
package dev.pritavan.fabric.mixin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.fabricmc.loader.impl.StandInLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StreamsMixinPluginTest {
    private static final String PKG = "dev.pritavan.fabric.mixin.";
    private final StreamsMixinPlugin plugin = new StreamsMixinPlugin();

    @AfterEach
    void unloadMods() {
        for (String id : new String[] {"particular", "effective", "flowing_fluids", "sable_beyond"}) {
            StandInLoader.INSTANCE.removeMod(id);
        }
    }

    private boolean applies(String mixin) {
        return plugin.shouldApplyMixin("target.Class", PKG + mixin);
    }

    @Test
    void cascadeMixinNeedsItsModLoadedAndTheProbedMethodPresent() {
        // The test classpath holds the probed class of "particular" but not that of "effective".
        assertFalse(applies("ParticularCascadeMixin"));
        StandInLoader.INSTANCE.addMod("particular", "1.0");
        assertTrue(applies("ParticularCascadeMixin"));
        StandInLoader.INSTANCE.addMod("effective", "1.0");
        // The mod is loaded but the mixin is still refused, because its probed class is not on the
        // test classpath.
        assertFalse(applies("EffectiveCascadeMixin"));
    }

    @Test
    void partnerMixinFollowsItsMod() {
        assertFalse(applies("FlowingFluidsPartnerMixin"));
        StandInLoader.INSTANCE.addMod("flowing_fluids", "1.0");
        assertTrue(applies("FlowingFluidsPartnerMixin"));
    }

    @Test
    void sableBeyondMixinNeedsVersionHalfOrLater() {
        assertFalse(applies("SableBeyondWaterMixin"));
        // Adding the same id again changes the version the plugin sees, so one test walks through
        // 0.4.9, 0.5 and a 1.0 pre-release.
        StandInLoader.INSTANCE.addMod("sable_beyond", "0.4.9");
        assertFalse(applies("SableBeyondWaterMixin"));
        StandInLoader.INSTANCE.addMod("sable_beyond", "0.5");
        assertTrue(applies("SableBeyondWaterMixin"));
        StandInLoader.INSTANCE.addMod("sable_beyond", "1.0-beta");
        assertTrue(applies("SableBeyondWaterMixin"));
    }

    @Test
    void otherMixinsAlwaysApply() {
        assertTrue(applies("BiomeMixin"));
    }
}
