package dev.pritavan.core.compose;

/**
 * What the river engine plans for one block column: whether it lies in a stream's channel or in
 * the corridor (channel, banks and berm) around it, the water surface and bed, and the facts of
 * the stream reach it belongs to. {@link #NONE} (compared by identity) means no stream is near.
 *
 * @param inChannel      the column is inside the wet channel ({@code distance <= width})
 * @param inCorridor     the column is inside the channel or its bank band
 * @param waterSurfaceY  block Y of the water top
 * @param bedY           block Y of the channel floor
 * @param gradeY         the stream's unrounded grade here
 * @param distance       blocks from the centreline
 * @param width          half-width of the channel in blocks
 * @param flowDirX       downstream direction, x part (unit length)
 * @param flowDirZ       downstream direction, z part
 * @param fluidFlowDirX  direction times speed, x part, as given to the fluid
 * @param fluidFlowDirZ  direction times speed, z part
 * @param speed          current speed, 0..1
 * @param slope          grade drop per block of this reach
 * @param upstreamSlope  grade drop per block of the reach feeding this one
 * @param lateral        signed offset from the centreline over the half-width, -1..1 inside
 * @param bankBlend      0 at the channel edge to 1 at the outer edge of the bank band
 * @param distToOutlet   blocks along the stream to the sea, a lake or an outlet; Double.MAX_VALUE for none
 * @param distToJunction blocks along the stream to the nearest junction; Double.MAX_VALUE for none
 * @param flatRun        length in blocks of the flat run this reach belongs to; 0 when not flat
 * @param terminal       the last reach of a stream that ends here
 * @param source         the first reach of a headwater stream
 */
public record ColumnPlan(boolean inChannel, boolean inCorridor, int waterSurfaceY, int bedY, double gradeY,
                         double distance, double width, double flowDirX, double flowDirZ,
                         double fluidFlowDirX, double fluidFlowDirZ, double speed, double slope,
                         double upstreamSlope, double lateral, double bankBlend, double distToOutlet,
                         double distToJunction, double flatRun, boolean terminal, boolean source) {
    /** No stream near this column: far distance, no water, no direction. */
    public static final ColumnPlan NONE = new ColumnPlan(false, false, Integer.MIN_VALUE, Integer.MIN_VALUE,
            Double.NaN, Double.MAX_VALUE, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0,
            Double.MAX_VALUE, Double.MAX_VALUE, 0.0, false, false);
}
