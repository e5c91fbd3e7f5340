// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Placed feature: a configured feature and its placement modifiers. */
public record class_6796(class_6880<class_2975<?, ?>> comp_334, java.util.List<class_6797> comp_335) {
    /** Places the configured feature at each position the modifiers give from origin; true when any placed. */
    public boolean place(class_5281 world, class_2794 generator, class_5819 random, class_2338 origin) {
        java.util.List<class_2338> positions = java.util.List.of(origin);
        for (class_6797 modifier : comp_335) {
            java.util.List<class_2338> next = new java.util.ArrayList<>();
            for (class_2338 pos : positions) next.addAll(modifier.positions(world, random, pos));
            positions = next;
        }
        boolean any = false;
        for (class_2338 pos : positions) any |= comp_334.comp_349().method_12862(world, generator, random, pos);
        return any;
    }
}
