package dev.pritavan.core.plate;

/** Key of one plate: its cell on the plate lattice. */
public record PlateKey(int cx, int cz) {
}
