package dev.pritavan.core.api;

/**
 * A place where a stream of the network ends: the point of its mouth in the sea, a lake or an
 * outlet biome, and the water level there.
 */
public record Sink(double x, double z, int level) {
}
