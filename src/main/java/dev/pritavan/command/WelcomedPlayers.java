package dev.pritavan.command;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.class_10741;
import net.minecraft.class_18;

/**
 * A per-world "already welcomed" flag, so the welcome message is shown once
 * per world. Stored in the overworld's saved data, inside the world save.
 */
public final class WelcomedPlayers extends class_18 {
    public static final String ID = "pritavan_welcomed";

    private boolean welcomed;

    /**
     * A missing "welcomed" field reads as false.
     */
    public static final Codec<WelcomedPlayers> CODEC = RecordCodecBuilder.create(in ->
            in.group(
                    Codec.BOOL.optionalFieldOf("welcomed", false).forGetter(d -> d.welcomed)
            ).apply(in, WelcomedPlayers::new));

    /**
     * When no data is saved yet, the no-argument constructor supplies a fresh, not-welcomed
     * instance.
     */
    public static final class_10741<WelcomedPlayers> TYPE = new class_10741<>(ID,
            WelcomedPlayers::new, CODEC, null);

    private WelcomedPlayers(boolean welcomed) { this.welcomed = welcomed; }
    private WelcomedPlayers() { this.welcomed = false; }

    /**
     * Only the first call flips the flag and returns true. method_80 runs only on that change.
     */
    public boolean markWelcomed() {
        if (!welcomed) {
            welcomed = true;
            method_80();
            return true;
        }
        return false;
    }
}
