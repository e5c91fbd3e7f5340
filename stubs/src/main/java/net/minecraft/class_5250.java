// Stand-in for the host (the game, Fabric Loader, Fabric API, Mod Menu, Brigadier or DataFixerUpper),
// written for running the mod here; it is not the host's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A text that can take more text and formatting: its own string, its formatting and its appended parts. */
public class class_5250 implements class_2561 {
    private final String text;
    private final List<class_124> formatting = new ArrayList<>();
    private final List<class_2561> siblings = new ArrayList<>();

    protected class_5250(String text) {
        this.text = text;
    }

    /** Appends the text; it keeps its own formatting. */
    public class_5250 method_10852(class_2561 sibling) {
        siblings.add(sibling);
        return this;
    }

    public class_5250 method_27692(class_124 formatting) {
        this.formatting.add(formatting);
        return this;
    }

    public class_5250 method_27695(class_124... formattings) {
        this.formatting.addAll(Arrays.asList(formattings));
        return this;
    }

    /** The formatting of this text's own string, in the order given. */
    public List<class_124> formatting() {
        return List.copyOf(formatting);
    }

    public List<class_2561> siblings() {
        return List.copyOf(siblings);
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    @Override public String toString() {
        return getString();
    }
}
