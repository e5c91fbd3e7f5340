package dev.pritavan.core.config;

/**
 * How accurately stream grading follows the terrain (the {@code terrainAccuracyLevel} setting):
 * the height window, in blocks above and below the estimated surface, that the grade is fitted in.
 * A wider window finds the true surface more often and costs more terrain samples.
 */
public enum QualityPreset {
    /** Narrow window: fastest, may miss overhangs and steep banks. */
    FAST(1.0, 3.0),
    /** The default window. */
    BALANCED(2.0, 6.0),
    /** Wide window: follows rugged terrain best, slowest. */
    ACCURATE(4.0, 12.0);

    /** Blocks above the estimated surface that grading looks at. */
    public final double gradeWindowAbove;
    /** Blocks below the estimated surface that grading looks at. */
    public final double gradeWindowBelow;

    QualityPreset(double gradeWindowAbove, double gradeWindowBelow) {
        this.gradeWindowAbove = gradeWindowAbove;
        this.gradeWindowBelow = gradeWindowBelow;
    }
}
