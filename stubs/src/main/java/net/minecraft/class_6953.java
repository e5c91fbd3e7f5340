// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** The noise router: the density functions a world's terrain is generated from. */
public record class_6953(class_6910 comp_484) {
    /** The final density: solid where it is above zero. */
    public class_6910 finalDensity() {
        return comp_484;
    }
}
