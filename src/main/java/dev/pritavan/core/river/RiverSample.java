package dev.pritavan.core.river;

/**
 * The closest point of a stream to a queried position, with the facts of that reach.
 *
 * @param segId          index into the network's segments; negative for none
 * @param t              parameter of the closest point on the segment
 * @param distance       blocks from the query to the centreline
 * @param lateral        signed offset: positive to the right of the flow direction
 * @param halfWidth      half-width at t
 * @param grade          grade at t
 * @param flowAccum      the segment's accumulated flow
 * @param dirX           downstream unit direction, x
 * @param dirZ           downstream unit direction, z
 * @param slope          grade drop per block of the segment
 * @param upstreamSlope  grade drop per block of the reach feeding it (its own slope at a head)
 * @param distToOutlet   blocks downstream to the stream's mouth; Double.MAX_VALUE when it has none
 * @param distToJunction blocks along the stream to the nearest junction; Double.MAX_VALUE for none
 * @param flatRun        length of the flat run holding the segment; 0 when it is not flat
 * @param terminal       the segment is the last of a stream
 * @param source         the segment is the first of a headwater stream
 */
public record RiverSample(int segId, double t, double distance, double lateral, double halfWidth, double grade,
                          int flowAccum, double dirX, double dirZ, double slope, double upstreamSlope,
                          double distToOutlet, double distToJunction, double flatRun, boolean terminal,
                          boolean source) {
}
