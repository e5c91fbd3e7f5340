package dev.pritavan.fabric.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * Mod Menu integration: opens the config screen from the Mods screen.
 */
public final class StreamsModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor is the factory: Mod Menu passes in the parent screen.
        return StreamsConfigScreen::new;
    }
}
