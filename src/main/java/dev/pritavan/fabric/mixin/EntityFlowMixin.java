package dev.pritavan.fabric.mixin;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.pritavan.fabric.StreamsConfigFabric;
import dev.pritavan.flow.DriftingEntities;
import dev.pritavan.flow.MobFlowOverrides;
import dev.pritavan.flow.StreamFlowGrid;
import dev.pritavan.worldgen.StreamsWorldgen;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1536;
import net.minecraft.class_1551;
import net.minecraft.class_1577;
import net.minecraft.class_243;
import net.minecraft.class_3483;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entities in stream currents: drifting entities are carried each tick, fishing
 * bobbers and entities that hold in the current are not pushed by fluid, and
 * the fluid push is scaled by the local stream speed.
 */
@Mixin(class_1297.class)
public abstract class EntityFlowMixin {
    /** Carries the entity along the local current after its own tick. */
    @Inject(method = "tick", at = @At("TAIL"), require = 0, expect = 0)
    private void pritavan$driftInCurrent(final CallbackInfo ci) {
        // Runs for every entity at the end of its tick, after its own movement.
        DriftingEntities.carry((class_1297) (Object) this);
    }

    @ModifyReturnValue(method = "isPushedByFluid", at = @At("RETURN"), require = 0, expect = 0)
    private boolean pritavan$waterMobsIgnoreFlow(final boolean original) {
        // Bobbers and entities that hold in the current are not pushed.
        return original && !pritavan$isBobber((class_1297) (Object) this)
                && !pritavan$holdsInCurrent((class_1297) (Object) this);
    }

    /**
     * The same verdict applied where {@code updateFluidHeightAndDoFluidPushing}
     * reads {@code isPushedByFluid()}.
     */
    @ModifyExpressionValue(method = "updateFluidHeightAndDoFluidPushing", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;isPushedByFluid()Z"), require = 0, expect = 0)
    private boolean pritavan$waterMobsIgnoreFlowAtPushSite(final boolean original) {
        // Same test as the return-value hook, so callers of isPushedByFluid and the push site
        // inside this method agree.
        return original && !pritavan$isBobber((class_1297) (Object) this)
                && !pritavan$holdsInCurrent((class_1297) (Object) this);
    }

    /**
     * Whether the entity holds its place in the current: a per-type override
     * wins; otherwise, when waterMobsIgnoreFlow is on, water mobs, drowned,
     * guardians, the tagged types and living entities that breathe underwater
     * (except undead) hold.
     */
    @Unique
    private static boolean pritavan$holdsInCurrent(final class_1297 self) {
        // Overrides are consulted first, so a per-type entry applies even when waterMobsIgnoreFlow
        // is off.
        if (MobFlowOverrides.any()) {
            final Boolean v = MobFlowOverrides.verdict(
                    String.valueOf(class_1299.method_5890(self.method_5864())));
            // A null verdict means the type has no entry, so the config rules decide.
            if (v != null) return v;
        }
        if (!StreamsConfigFabric.waterMobsIgnoreFlow()) return false;
        final class_1311 cat = self.method_5864().method_5891();
        // Undead are excluded only from the breathing rule; drowned still hold through their own
        // test.
        return cat == class_1311.field_6300                                        // WATER_CREATURE
                || cat == class_1311.field_24460                                   // WATER_AMBIENT
                || cat == class_1311.field_30092                                   // UNDERGROUND_WATER_CREATURE
                || cat == class_1311.field_34447                                   // AXOLOTLS
                || self instanceof class_1551                                      // Drowned
                || self instanceof class_1577                                      // Guardian
                || self.method_5864().method_20210(class_3483.field_48288)
                || self.method_5864().method_20210(StreamsWorldgen.IGNORES_CURRENT)
                || self instanceof class_1309 l && l.method_6094() && !pritavan$isUndead(self); // breathes underwater, not undead
    }

    @Unique
    private static boolean pritavan$isUndead(final class_1297 self) {
        return self.method_5864().method_20210(class_3483.field_46232);
    }

    /**
     * Scales the normalized fluid push by the local stream speed; the direction
     * stays vanilla's. Living entities get at least full strength.
     */
    @ModifyExpressionValue(method = "updateFluidHeightAndDoFluidPushing", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;normalize()Lnet/minecraft/world/phys/Vec3;"), require = 0, expect = 0)
    private class_243 pritavan$flowSpeedForNonPlayers(final class_243 unit) {
        final class_1297 self = (class_1297) (Object) this;

        double sp = StreamFlowGrid.speedForPhysics(
                self.method_73183(), self.method_31477(), self.method_31478(), self.method_31479());

        // Living entities never get less than vanilla strength. Example: speed 0.4 becomes 1.0 for
        // a mob but stays 0.4 for an item.
        if (self instanceof class_1309) {
            sp = Math.max(1.0, sp);
        }

        // At exactly 1.0 the original vector is returned untouched.
        return sp == 1.0 ? unit : unit.method_1021(sp);
    }

    @Unique
    private static boolean pritavan$isBobber(final class_1297 self) {
        return self instanceof class_1536;
    }
}
