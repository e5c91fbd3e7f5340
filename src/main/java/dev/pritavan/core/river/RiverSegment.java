package dev.pritavan.core.river;

/**
 * One straight reach of a stream, running downstream from (x1, z1) to (x2, z2). y is the raw grade
 * (block Y of the stream's level before the ditch inset) and w the half-width, each at both ends.
 * A stream is a chain of segments linked end to start at equal points.
 *
 * @param flowAccum accumulated upstream flow, in units of 1024 square blocks of wet catchment
 * @param mouth     the end point lies in the sea, a lake or an outlet, where the stream ends
 */
public record RiverSegment(double x1, double z1, double y1, double w1, double x2, double z2, double y2, double w2,
                           int flowAccum, boolean mouth) {

    /** Parameter t in [0, 1] of the point on this segment closest to (px, pz). */
    public double clampParam(double px, double pz) {
        double dx = this.x2 - this.x1;
        double dz = this.z2 - this.z1;
        double len2 = dx * dx + dz * dz;
        if (len2 <= 1.0E-12) return 0.0;
        double t = ((px - this.x1) * dx + (pz - this.z1) * dz) / len2;
        return t < 0.0 ? 0.0 : (t > 1.0 ? 1.0 : t);
    }

    /** Distance from (px, pz) to the point of this segment at parameter t. */
    public double distanceAt(double px, double pz, double t) {
        double ex = px - (this.x1 + (this.x2 - this.x1) * t);
        double ez = pz - (this.z1 + (this.z2 - this.z1) * t);
        return Math.sqrt(ex * ex + ez * ez);
    }

    /** Half-width at parameter t. */
    public double widthAt(double t) {
        return this.w1 + (this.w2 - this.w1) * t;
    }

    /** Grade at parameter t. */
    public double gradeAt(double t) {
        return this.y1 + (this.y2 - this.y1) * t;
    }

    /** Length in blocks. */
    public double length() {
        return Math.hypot(this.x2 - this.x1, this.z2 - this.z1);
    }
}
