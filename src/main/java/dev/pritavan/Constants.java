package dev.pritavan;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Constants shared by every part of the mod. */
public final class Constants {
    /** The mod's single logger. */
    public static final Logger LOG = LoggerFactory.getLogger("PritaVan");

    private Constants() {}
}
