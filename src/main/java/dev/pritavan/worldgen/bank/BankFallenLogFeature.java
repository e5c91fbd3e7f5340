package dev.pritavan.worldgen.bank;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3031;
import net.minecraft.class_3037;
import net.minecraft.class_4651;
import net.minecraft.class_5281;
import net.minecraft.class_5819;
import net.minecraft.class_5821;
import net.minecraft.class_6017;
import net.minecraft.class_6019;

/**
 * A fallen log laid from the origin in a random horizontal direction, its logs turned to that direction's axis.
 *
 * <p>The run stops at the first block that holds fluid or cannot be replaced, or once more than two columns in a row
 * have no solid top below them; a run shorter than two blocks places nothing. With {@code tree_chance} the log becomes
 * a fallen tree -- upright logs at its first column, side branches and leaf blobs -- otherwise leaves are scattered
 * along it. Toppers go on top of the log last.
 */
public class BankFallenLogFeature extends class_3031<BankFallenLogFeature.Config> {

    public BankFallenLogFeature(Codec<Config> codec) {
        super(codec);
    }

    @Override
    public boolean method_13151(class_5821<Config> context) {
        class_5281 level = context.method_33652();
        class_5819 random = context.method_33654();
        Config config = context.method_33656();
        class_2338 origin = context.method_33655();
        class_2350 heading = class_2350.class_2353.field_11062.method_10183(random);
        // With tree_chance 0 no random number is drawn. A tree adds two blocks, so the default 3
        // to 5 becomes 5 to 7.
        boolean tree = config.treeChance() > 0 && random.method_43057() < config.treeChance();
        int length = config.length().method_35008(random) + (tree ? 2 : 0);  // a tree reaches two blocks further
        List<class_2338> columns = new ArrayList<>(length);
        int openRun = 0;
        for (int i = 0; i < length; i++) {
            class_2338 column = origin.method_10079(heading, i);
            class_2680 onColumn = level.method_8320(column);
            // Any fluid stops the run, waterlogged blocks included. Only air or replaceable blocks
            // may hold a log.
            if (!onColumn.method_26227().method_15769()
                    || (!onColumn.method_26215() && !onColumn.method_45474())) break;
            // Count the columns in a row with no solid top below; more than two ends the log.
            class_2338 below = column.method_10074();
            // A column resting on a solid top resets the count. The third open column in a row
            // ends the log before it is added, so at most two columns in a row hang free.
            openRun = level.method_8320(below).method_26206(level, below, class_2350.field_11036) ? 0 : openRun + 1;
            if (openRun > 2) break;
            columns.add(column);
        }
        // The log is placed only when at least two columns were accepted.
        if (columns.size() < 2) return false;  // too short a span to read as a log
        for (class_2338 column : columns) {
            // All logs go in before any leaves. Leaves only fill air, so they can never take a
            // spot meant for a log.
            placeLog(level, random, config, column, heading.method_10166());
        }
        if (tree) {
            growTree(level, random, config, columns, heading);
        } else {
            scatterLeaves(level, random, config, columns, heading);
        }
        // The top of each log may get a topper block.
        if (config.topper().isPresent() && config.topperChance() > 0) {
            for (class_2338 column : columns) {
                class_2338 top = column.method_10084();
                if (random.method_43057() < config.topperChance() && level.method_8320(top).method_26215()) {
                    class_2680 topper = pickState(config.topper().get(), level, random, top);
                    // A topper that cannot stand at that spot is skipped.
                    if (topper.method_26184(level, top)) level.method_8652(top, topper, 2);
                }
            }
        }
        return true;
    }

    /** Leaves above and to both sides of every log but the first, each with {@code leaves_chance}. */
    private void scatterLeaves(class_5281 level, class_5819 random, Config config, List<class_2338> columns,
            class_2350 heading) {
        // This starts at index 1, so the first log never gets leaves. Each of the three spots
        // draws its own chance.
        if (config.leaves().isEmpty() || config.leavesChance() <= 0.0F) return;
        class_2350 side = heading.method_10170();
        for (int i = 1; i < columns.size(); i++) {
            class_2338 column = columns.get(i);
            for (class_2338 pos : new class_2338[]{column.method_10084(), column.method_10093(side),
                    column.method_10093(side.method_10153())}) {
                if (random.method_43057() < config.leavesChance()) placeLeaf(level, random, config, pos);
            }
        }
    }

    /** Upright logs and side logs at the first column, alternating branches with leaf blobs along the span, and a
        larger leaf blob at the far end. */
    private void growTree(class_5281 level, class_5819 random, Config config, List<class_2338> columns,
            class_2350 heading) {
        class_2338 base = columns.get(0);
        class_2338 tip = columns.get(columns.size() - 1);
        class_2350 right = heading.method_10170();
        class_2350 left = heading.method_10160();
        // The stump is one or two logs tall.
        int stumpHeight = 1 + random.method_43048(2);
        for (int up = 1; up <= stumpHeight; up++) {
            placeLog(level, random, config, base.method_10086(up), class_2350.class_2351.field_11052);
        }
        // Each of the two sides, and the spot behind the base, gets a log with a one-in-two
        // chance.
        for (class_2350 side : new class_2350[]{right, left, heading.method_10153()}) {
            if (random.method_43056()) placeLog(level, random, config, base.method_10093(side), side.method_10166());
        }
        boolean toRight = random.method_43056();
        // Branches start at the third column and stop before the tip, so a log of fewer than four
        // columns has none. Each column is skipped with a one-in-three chance. The side flips on
        // every attempt, even when the branch log cannot be placed.
        for (int i = 2; i < columns.size() - 1; i++) {
            if (random.method_43048(3) == 0) continue;
            class_2350 side = toRight ? right : left;
            toRight = !toRight;
            class_2338 branch = columns.get(i).method_10093(side);
            // A branch that cannot be placed gets no leaves.
            if (!placeLog(level, random, config, branch, side.method_10166())) continue;
            if (random.method_43056()) {
                placeLog(level, random, config, branch.method_10084(), class_2350.class_2351.field_11052);
                placeLeafBlob(level, random, config, branch.method_10084(), 1);
            } else {
                placeLeafBlob(level, random, config, branch, 1);
            }
        }
        // The tip gets a blob of reach 2 on top, and a blob of reach 1 just beyond it.
        placeLeafBlob(level, random, config, tip.method_10084(), 2);
        placeLeafBlob(level, random, config, tip.method_10093(heading), 1);
    }

    /** A ragged leaf blob around {@code center}, within a taxicab distance of {@code reach + 1}. */
    private void placeLeafBlob(class_5281 level, class_5819 random, Config config,
            class_2338 center, int reach) {
        if (config.leaves().isEmpty()) return;
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int dx = -reach; dx <= reach; dx++)
            for (int dy = -reach; dy <= reach; dy++)
                for (int dz = -reach; dz <= reach; dz++) {
                    // For reach 1 this drops only the eight corners (distance 3). For reach 2 it
                    // drops every spot farther than 3 from the centre.
                    if (Math.abs(dx) + Math.abs(dy) + Math.abs(dz) > reach + 1) continue;
                    if (random.method_43048(4) == 0 && !(dx == 0 && dy == 0 && dz == 0 && reach > 0)) continue;
                    // The centre itself never gets a leaf.
                    if (dx == 0 && dy == 0 && dz == 0) continue;
                    placeLeaf(level, random, config, pos.method_10103(center.method_10263() + dx,
                            center.method_10264() + dy, center.method_10260() + dz));
                }
    }

    /** Lays a log turned to {@code axis}, replacing only fluid-free air or replaceable blocks. */
    private boolean placeLog(class_5281 level, class_5819 random, Config config, class_2338 pos,
                             class_2350.class_2351 axis) {
        class_2680 current = level.method_8320(pos);
        // False tells the caller nothing was placed, so no leaves are hung from a missing branch.
        if (!current.method_26227().method_15769()) return false;
        if (!(current.method_26215() || current.method_45474())) return false;
        class_2680 state = pickState(config.log(), level, random, pos);
        // The axis is set only when the chosen state has one, so blocks without an axis are still
        // placed unchanged.
        if (state.method_28498(class_2741.field_12496)) state = state.method_11657(class_2741.field_12496, axis);
        level.method_8652(pos, state, 2);
        return true;
    }

    private void placeLeaf(class_5281 level, class_5819 random, Config config, class_2338 pos) {
        if (config.leaves().isEmpty() || !level.method_8320(pos).method_26215()) return;
        // Persistent where the block supports it, so the leaves do not decay without a log nearby.
        class_2680 state = pickState(config.leaves().get(), level, random, pos);
        if (state.method_28498(class_2741.field_12514)) state = state.method_11657(class_2741.field_12514, true);
        level.method_8652(pos, state, 2);
    }

    private static class_2680 pickState(class_4651 provider, class_5281 level, class_5819 random,
                                        class_2338 pos) {
        return provider.method_23455(random, pos);
    }

    /**
     * @param log          the log block
     * @param length       how many blocks long the log is at most (two more for a tree)
     * @param treeChance   chance the log is laid as a fallen tree
     * @param leaves       optional leaf block
     * @param leavesChance per-position chance of a leaf along a plain log
     * @param topper       optional block placed on top of the log
     * @param topperChance per-log-block chance of a topper block
     */
    public record Config(class_4651 log, class_6017 length,
                         float treeChance,
                         Optional<class_4651> leaves, float leavesChance,
                         Optional<class_4651> topper, float topperChance)
            implements class_3037 {
        /**
         * Decoded lengths must lie between 2 and 26. When the field is left out, the length is 3
         * to 5.
         */
        private static final Codec<class_6017> LENGTH_CODEC = class_6017.method_35004(2, 26);

        /**
         * Every chance defaults to 0, so a tree, leaves and toppers only appear when configured.
         * Values outside 0 to 1 fail to decode.
         */
        public static final Codec<Config> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                class_4651.field_24937.fieldOf("log").forGetter(Config::log),
                LENGTH_CODEC.optionalFieldOf("length", class_6019.method_35017(3, 5)).forGetter(Config::length),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("tree_chance", 0.0F).forGetter(Config::treeChance),
                class_4651.field_24937.optionalFieldOf("leaves").forGetter(Config::leaves),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("leaves_chance", 0.0F).forGetter(Config::leavesChance),
                class_4651.field_24937.optionalFieldOf("topper").forGetter(Config::topper),
                Codec.floatRange(0.0F, 1.0F).optionalFieldOf("topper_chance", 0.0F).forGetter(Config::topperChance))
            .apply(instance, Config::new));
    }
}
