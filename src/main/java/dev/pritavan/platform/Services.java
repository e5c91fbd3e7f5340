package dev.pritavan.platform;

import dev.pritavan.platform.services.IPlatformHelper;

import java.util.ServiceLoader;

/**
 * Holds the platform services, found through the service file
 * META-INF/services/dev.pritavan.platform.services.IPlatformHelper; on Fabric that names
 * {@link FabricPlatformHelper}.
 */
public final class Services {
    /**
     * The platform helper. It keeps no state and reads the settings on every call, so one instance
     * serves every thread.
     */
    public static final IPlatformHelper PLATFORM = load(IPlatformHelper.class);

    private Services() {}

    private static <T> T load(Class<T> service) {
        return ServiceLoader.load(service, Services.class.getClassLoader()).findFirst()
            .orElseThrow(() -> new IllegalStateException("no implementation of " + service.getName()));
    }
}
