package dev.pritavan.fabric.client;

import dev.pritavan.core.config.QualityPreset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;
import net.minecraft.class_7919;

/**
 * The config screen: one screen, tabbed by category. Hovering an option shows its
 * description condensed to the essentials, including its performance cost and when it
 * takes effect.
 *
 * <p>Value widgets: booleans cycle in place, terrainAccuracyLevel cycles the preset names,
 * comment-advertised choice keys cycle their labeled values, and everything else is typed.
 * The page size adapts to the window; < and > flip through a category's pages and the tabs
 * jump straight to a category. Saving routes through setValues.
 */
public final class StreamsConfigScreen extends class_437 {
    /** Rows that fit on a page; recomputed each init so long pages reflow to the window. */
    private int rowsPerPage = 6;
    /**
     * Screen shown again when this one closes, after any save.
     */
    private final class_437 parent;
    /** {key, value, side ("s" common / "c" client), doc, category}, in snapshot order. */
    private final java.util.List<String[]> rows = new java.util.ArrayList<>();
    /** Category order, by first appearance among the rows. */
    private final java.util.List<String> pageOrder = new java.util.ArrayList<>();
    /**
     * Pending edits by option key. A row shows its edit if there is one, else its loaded value.
     * The map survives re-inits, so paging or switching tabs keeps typed input.
     */
    private final Map<String, String> edited = new HashMap<>();
    /**
     * Can fall outside the page range between inits; init wraps it with floorMod.
     */
    private int page;
    /**
     * Current category. It decides which pages the < > arrows and the n/m counter cover.
     */
    private String currentCategory = "";
    /** On-screen label positions: {labelY, text, tooltipComponent}. */
    private final java.util.List<Object[]> pageLabels = new java.util.ArrayList<>();
    /** Tooltips stay compact; too many lines spill off the bottom of the screen. */
    private static final int TOOLTIP_MAX_LINES = 7;
    /** `N = Label text` lines advertise a keyed cycling choice. */
    private static final java.util.regex.Pattern CHOICE =
        java.util.regex.Pattern.compile("^(\\d+)\\s*=\\s*(.+)$");

    public StreamsConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Streams Reflowing"));
        this.parent = parent;
        // Common options first, then client options.
        for (String[] kv : dev.pritavan.fabric.StreamsConfigFabric.snapshotOrdered(false)) {
            // An entry with fewer than four fields gets an empty doc and its side's default
            // category.
            rows.add(new String[] {kv[0], kv[1], "s",
                kv.length > 2 ? kv[2] : "", kv.length > 3 ? kv[3] : "GENERAL"});
        }
        for (String[] kv : dev.pritavan.fabric.StreamsConfigFabric.snapshotOrdered(true)) {
            rows.add(new String[] {kv[0], kv[1], "c",
                kv.length > 2 ? kv[2] : "", kv.length > 3 ? kv[3] : "PARTICLES & SOUND"});
        }
        // Each category is listed once, at its first row, so tabs follow snapshot order.
        for (String[] row : rows) {
            if (!pageOrder.contains(row[4])) pageOrder.add(row[4]);
        }
    }

    /** Tooltip essentials: the doc's first lines, then Cost and Applies lines. */
    private static String condense(String comment) {
        StringBuilder out = new StringBuilder();
        String cost = null;
        String applies = null;
        int kept = 0;
        // Perf: and World: lines never count toward the seven kept lines. If several appear, the
        // last one wins.
        for (String line : comment.split("\n")) {
            String t = line.trim();
            if (t.isEmpty()) {
                continue;
            }
            if (t.startsWith("Perf:")) {
                String p = t.substring(5).trim();
                // The dial tags win over everything, and "CLIENT FPS" wins over "moderate".
                cost = p.contains("BIGGEST DIAL") || p.contains("MAIN SPEED DIAL") ? "very high"
                    : p.startsWith("major") ? "high"
                    : p.contains("CLIENT FPS") ? "costs frames"
                    : p.startsWith("moderate") ? "moderate"
                    : p.startsWith("IMPROVES") ? "improves performance"
                    : p.startsWith("light") ? "light" : "negligible";
            } else if (t.startsWith("World:")) {
                String w = t.substring(6).trim();
                // Checked in order, so a line with both RELOADED and "restart the game" reads as a
                // world reload. Anything unmatched applies immediately.
                applies = w.contains("CHANGES THE STREAM NETWORK")
                    ? "after a world reload -- changes stream layout"
                    : w.contains("RELOADED") ? "after a world reload, in new chunks"
                    : w.contains("restart the game") ? "after restarting the game"
                    : w.contains("chunks generated from now on") ? "to newly generated chunks" : "immediately";
            } else if (kept < TOOLTIP_MAX_LINES) {
                out.append(t).append('\n');
                kept++;
            }
        }
        if (cost != null) out.append("\nCost: ").append(cost).append('\n');
        if (applies != null) out.append("Applies: ").append(applies);
        // Trim drops the trailing newline. A blank doc gives an empty string, which means no
        // tooltip.
        return out.toString().trim();
    }

    /** [[value, label]] from `N = Label...` comment lines, or null when fewer than two. */
    private static java.util.List<String[]> choicesOf(String comment) {
        java.util.List<String[]> out = new java.util.ArrayList<>();
        for (String line : comment.split("\n")) {
            java.util.regex.Matcher m = CHOICE.matcher(line.trim());
            if (m.matches()) {
                // Example: "2 = Fast: skips checks" gives {"2", "Fast"}. A cut at position 0 is
                // ignored, so a label starting with ':' or '.' stays whole.
                String label = m.group(2).trim();
                int cut = label.indexOf(':');
                if (cut < 0) cut = label.indexOf('.');
                if (cut > 0) label = label.substring(0, cut);
                // Over 22 characters, 21 are kept plus "...", so a 30-character label shows as 24.
                if (label.length() > 22) label = label.substring(0, 21).trim() + "...";
                out.add(new String[] {m.group(1), label.trim()});
            }
        }
        // A single match is not a choice list, so the option gets another widget.
        return out.size() >= 2 ? out : null;
    }

    private java.util.List<String[]> inCategory(String category) {
        java.util.List<String[]> out = new java.util.ArrayList<>();
        for (String[] row : rows) {
            if (row[4].equals(category)) out.add(row);
        }
        return out;
    }

    /** Each page is {category, rows}; a category spans as many pages as its rows need. */
    private java.util.List<Object[]> pages() {
        java.util.List<Object[]> out = new java.util.ArrayList<>();
        for (String category : pageOrder) {
            java.util.List<String[]> items = inCategory(category);
            // Example: 13 rows at 6 per page give pages of 6, 6 and 1.
            for (int i = 0; i < items.size(); i += rowsPerPage) {
                out.add(new Object[] {category,
                    items.subList(i, Math.min(items.size(), i + rowsPerPage))});
            }
        }
        // With no rows there is still one empty page, so floorMod and get() never see an empty
        // list.
        if (out.isEmpty()) out.add(new Object[] {"", new java.util.ArrayList<>()});
        return out;
    }

    private int pageCount() {
        return pages().size();
    }

    private String currentValue(String[] row) {
        return edited.getOrDefault(row[0], row[1]);
    }

    private int firstPageOf(String category) {
        java.util.List<Object[]> pages = pages();
        for (int i = 0; i < pages.size(); i++) {
            if (category.equals(pages.get(i)[0])) return i;
        }
        // A category with no page falls back to the first page.
        return 0;
    }

    @Override
    protected void method_25426() {
        pageLabels.clear();
        // Left edge of a 310-wide row centred on the screen.
        int x = this.field_22789 / 2 - 155;
        // One category at a time; the tabs switch categories and wrap three per row.
        // The page size adapts to the window, so a big GUI scale pages the rows instead of
        // hiding them off the bottom of the screen.
        java.util.List<Object[]> pages = pages();
        page = Math.floorMod(page, pages.size());
        Object[] thisPage = pages.get(page);
        currentCategory = (String) thisPage[0];
        java.util.List<String[]> shown = (java.util.List<String[]>) thisPage[1];
        for (int i = 0; i < pageOrder.size(); i++) {
            String category = pageOrder.get(i);
            // Tabs are 102 wide on a 104 stride, leaving 2px gaps. The fourth category starts the
            // second row.
            int tabX = this.field_22789 / 2 - 156 + (i % 3) * 104;
            int tabY = 22 + (i / 3) * 20;
            class_4185 tab = class_4185.method_46430(class_2561.method_43470(shortTab(category)), b -> {
                page = firstPageOf(category);
                this.method_37067();
                this.method_25426();
            }).method_46434(tabX, tabY, 102, 18).method_46431();
            // False only for the current category's tab.
            tab.field_22763 = !category.equals(currentCategory);
            this.method_37063(tab);
        }
        // Rows start below the last tab row. With 6 categories, (6 + 2) / 3 = 2 rows, so y = 22 +
        // 40 + 8 = 70.
        int y = 22 + ((pageOrder.size() + 2) / 3) * 20 + 8;
        // 80px stay clear for the hint, counter and Done button, and each row takes 24. At height
        // 240: (240 - 80 - 70) / 24 = 3 rows.
        int room = (this.field_22790 - 80 - y) / 24;
        // At least one row on a tiny window, at most eight.
        int fitted = Math.max(1, Math.min(8, room));
        if (fitted != rowsPerPage) {
            // Resize the page to the window, reusing the tabs already built: the first page of
            // the category they were built for.
            rowsPerPage = fitted;
            pages = pages();
            page = firstPageOf(currentCategory);
            thisPage = pages.get(page);
            currentCategory = (String) thisPage[0];
            shown = (java.util.List<String[]>) thisPage[1];
        }
        for (String[] row : shown) {
            String key = row[0];
            String value = currentValue(row);
            String doc = row.length > 3 ? condense(row[3]) : "";
            class_7919 tip = doc.isEmpty()
                ? null
                : class_7919.method_47407(class_2561.method_43470(doc));
            // Any casing of true/false becomes a toggle. A toggled value is stored lowercase.
            if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
                class_5676<Boolean> b = class_5676.method_32614(Boolean.parseBoolean(value))
                    .method_32617(x, y, 310, 20, class_2561.method_43470(key),
                        (btn, v) -> edited.put(key, String.valueOf(v)));
                b.method_47400(tip);
                this.method_37063(b);
            } else if ("terrainAccuracyLevel".equals(key)) {
                // Unknown names show as the first preset. Cycling stores the enum's exact name.
                QualityPreset current = presetOf(value);
                class_5676<QualityPreset> b = class_5676.method_32606(
                        p -> class_2561.method_43470(p.name()), current)
                    .method_32620(List.of(QualityPreset.values()))
                    .method_32617(x, y, 310, 20, class_2561.method_43470(key),
                        (btn, v) -> edited.put(key, v.name()));
                b.method_47400(tip);
                this.method_37063(b);
            } else if (choicesOf(row.length > 3 ? row[3] : "") != null && value.matches("\\d+")) {
                // Comment-advertised `N = Label` choices: cycle the values, showing the labels.
                java.util.List<String[]> choices = choicesOf(row.length > 3 ? row[3] : "");
                java.util.List<String> values = new java.util.ArrayList<>();
                Map<String, String> labels = new HashMap<>();
                for (String[] c : choices) {
                    values.add(c[0]);
                    labels.put(c[0], c[1]);
                }
                // values is never empty here, since choicesOf returned at least two.
                String start = values.contains(value) ? value : values.get(0);
                class_5676<String> b = class_5676.method_32606(
                        v -> class_2561.method_43470(labels.getOrDefault(v, v)), start)
                    .method_32620(values)
                    .method_32617(x, y, 310, 20, class_2561.method_43470(key),
                        (btn, v) -> edited.put(key, v));
                b.method_47400(tip);
                this.method_37063(b);
            } else {
                class_342 box = new class_342(this.field_22793, this.field_22789 / 2 + 5, y, 150, 20,
                    class_2561.method_43470(key));
                box.method_1880(4096);
                box.method_1852(value);
                box.method_1863(v -> edited.put(key, v));
                box.method_47400(tip);
                this.method_37063(box);
                // The label lives on the screen, not in the tooltip: what a control is must
                // not depend on hovering it.
                pageLabels.add(new Object[] {y, key, tip});
            }
            // Same 24px stride that sized the page above.
            y += 24;
        }
        int navY = this.field_22790 - 52;
        // Arrows only when the current category spans several pages.
        if (pagesInSection() > 1) {
            this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> flip(-1))
                .method_46434(this.field_22789 / 2 - 60, navY, 20, 20).method_46431());
            this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> flip(1))
                .method_46434(this.field_22789 / 2 + 40, navY, 20, 20).method_46431());
        }
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
            .method_46434(this.field_22789 / 2 - 100, this.field_22790 - 28, 200, 20).method_46431());
    }

    /**
     * 1-based position of the current page within its category. The last of three pages reads
     * "3/3".
     */
    private String sectionPage() {
        java.util.List<Object[]> pages = pages();
        int idx = 0;
        for (int i = 0; i <= page && i < pages.size(); i++) {
            if (currentCategory.equals(pages.get(i)[0])) idx++;
        }
        return idx + "/" + pagesInSection();
    }

    private int pagesInSection() {
        int n = 0;
        for (Object[] p : pages()) {
            if (currentCategory.equals(p[0])) n++;
        }
        return n;
    }

    private static String shortTab(String category) {
        return switch (category) {
            case "PERFORMANCE" -> "Performance";
            case "APPEARANCE" -> "Appearance";
            case "WATER" -> "Water";
            case "PARTICLES & SOUND" -> "Particles & Sound";
            case "EXPERIMENTAL" -> "Experimental";
            case "GENERAL" -> "General";
            default -> {
                String s = category.toLowerCase(java.util.Locale.ROOT);
                yield s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
            }
        };
    }

    private void flip(int dir) {
        int first = firstPageOf(currentCategory);
        int span = pagesInSection();
        // Wraps inside the category only. Example: first = 3, span = 3, page = 5, dir = 1 gives 3
        // + floorMod(3, 3) = 3.
        if (span > 1) page = first + Math.floorMod(page - first + dir, span);
        // re-init reflows the page size too
        this.method_37067();
        this.method_25426();
    }

    /**
     * Case-insensitive. An unknown value maps to the first preset.
     */
    private static QualityPreset presetOf(String value) {
        for (QualityPreset p : QualityPreset.values()) {
            if (p.name().equalsIgnoreCase(value)) return p;
        }
        return QualityPreset.values()[0];
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        gfx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFFFF);
        for (Object[] label : pageLabels) {
            // +6 places the label text within the 20px row beside its box.
            gfx.method_25303(this.field_22793, (String) label[1], this.field_22789 / 2 - 155,
                (int) label[0] + 6, 0xFFFFFF);
        }
        gfx.method_27534(this.field_22793, class_2561.method_43470(
                "Hover an option for what it does, what it costs, and when it takes effect."),
            this.field_22789 / 2, this.field_22790 - 72, 0xA0A0A0);
        if (pagesInSection() > 1) {
            gfx.method_27534(this.field_22793, class_2561.method_43470(sectionPage()),
                this.field_22789 / 2, this.field_22790 - 46, 0xFFD37F);
        }
    }

    @Override
    public void method_25419() {
        Map<String, String> common = new HashMap<>();
        Map<String, String> client = new HashMap<>();
        // Only values that differ from what was loaded are saved, split by config side.
        for (String[] row : rows) {
            String value = edited.get(row[0]);
            // An edit typed back to the loaded value is not saved.
            if (value != null && !value.equals(row[1])) {
                ("c".equals(row[2]) ? client : common).put(row[0], value);
            }
        }
        // Nothing is written when no value changed.
        if (!common.isEmpty() || !client.isEmpty()) {
            dev.pritavan.fabric.StreamsConfigFabric.setValues(common, client);
        }
        if (this.field_22787 != null) this.field_22787.method_1507(parent);
    }
}
