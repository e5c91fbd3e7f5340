// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

/** Block and fluid reads by position; a view that holds nothing reads air. */
public interface class_1922 extends class_5539 {
    default class_2680 method_8320(class_2338 pos) {
        return class_2246.field_10124.method_9564();
    }
    default class_3610 method_8316(class_2338 pos) {
        return method_8320(pos).method_26227();
    }
}
