package dev.pritavan.fabric.mixin;

import dev.pritavan.compat.MixinTargetProbe;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Enables the mixins for optional mods only when those mods are loaded, and where needed only
 * when their installed version offers what the mixin targets.
 */
public final class StreamsMixinPlugin implements IMixinConfigPlugin {

    @Override public void onLoad(String mixinPackage) {}

    @Override public String getRefMapperConfig() { return null; }

    /**
     * Decides whether a mixin applies.
     *
     * <ul>
     *   <li>The cascade mixins need their mod loaded and the target method present in its jar.
     *   <li>The Flowing Fluids partner mixin needs Flowing Fluids loaded.
     *   <li>The Sable Beyond mixin needs Sable Beyond loaded in version 0.5 or later.
     *   <li>Every other mixin always applies.
     * </ul>
     */
    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Mixins are matched by class-name suffix, so renaming a mixin class silently changes
        // which rule applies to it.
        boolean cascade = mixinClassName.endsWith(".ParticularCascadeMixin")
                || mixinClassName.endsWith(".EffectiveCascadeMixin");

        if (cascade) {
            String modId = mixinClassName.endsWith(".ParticularCascadeMixin")
                    ? "particular" : "effective";
            try {
                // The method probe runs only for a loaded mod; if the mod is absent, the mixin is
                // dropped at once.
                if (!FabricLoader.getInstance().isModLoaded(modId)) return false;
                // Mod is loaded — verify the method we inject into exists.
                return mixinClassName.endsWith(".ParticularCascadeMixin")
                        ? MixinTargetProbe.hasMethod(
                                "com/leclowndu93150/particular/Main",
                                "updateCascade", 3, true)
                        : MixinTargetProbe.hasMethod(
                                "org/ladysnake/effective/world/WaterfallCloudGenerators",
                                "addGenerator", 2, true);
            } catch (Throwable ignored) {
                // Any failure in the check drops the mixin instead of failing startup.
                return false;
            }
        }

        // Flowing Fluids partner: only with Flowing Fluids loaded.
        if (mixinClassName.endsWith(".FlowingFluidsPartnerMixin")) {
            try {
                return FabricLoader.getInstance().isModLoaded("flowing_fluids");
            } catch (Throwable ignored) {
                return false;
            }
        }

        // Sable Beyond: only when loaded, and only from version 0.5 on.
        if (mixinClassName.endsWith(".SableBeyondWaterMixin")) {
            try {
                // An absent mod container yields false through orElse.
                return FabricLoader.getInstance().getModContainer("sable_beyond")
                        .map(c -> c.getMetadata().getVersion().getFriendlyString())
                        .map(v -> {
                            // Compare major and minor numerically; build and pre-release
                            // suffixes are cut off, unparsable parts count as 0.
                            String core = v.split("[+-]")[0];
                            // Examples: "0.5.2+build" gives "0.5.2", so 0.5 passes. "1.0" passes
                            // on its major number. "0.4.9" fails. "0.x" reads as 0.0 and fails.
                            String[] p = core.split("\\.");
                            int major = p.length > 0 ? parseOr0(p[0]) : 0;
                            int minor = p.length > 1 ? parseOr0(p[1]) : 0;
                            // Any major above 0 passes whatever the minor is.
                            return major > 0 || minor >= 5;
                        })
                        .orElse(false);
            } catch (Throwable ignored) {
                return false;
            }
        }

        // Mixins not named above always apply.
        return true;
    }

    /**
     * Surrounding whitespace is trimmed. Any other non-number, such as "5a" or "", gives 0.
     */
    private static int parseOr0(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ignored) {
            return 0;
        }
    }

    @Override public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {}

    /**
     * Returning null adds no mixins beyond those in the config.
     */
    @Override public List<String> getMixins() { return null; }

    @Override public void preApply(String targetClassName, ClassNode targetClass,
                                   String mixinClassName, IMixinInfo mixinInfo) {}

    @Override public void postApply(String targetClassName, ClassNode targetClass,
                                    String mixinClassName, IMixinInfo mixinInfo) {}
}
