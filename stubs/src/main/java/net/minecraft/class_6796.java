// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.*;


public record class_6796(class_6880<class_2975<?, ?>> comp_334, java.util.List<class_6797> comp_335) {
}
