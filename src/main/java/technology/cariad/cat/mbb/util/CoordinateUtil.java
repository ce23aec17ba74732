/*
 * Converts between degrees and integer millionths of a degree; the reverse cast truncates toward
 * zero, so -0.0000015 gives -1.
 */
package technology.cariad.cat.mbb.util;

abstract public class CoordinateUtil {

    public static double microDegreesToDegrees(int microDegrees) {
        return (double) microDegrees / 1_000_000;
    }

    public static int degreesToMicroDegrees(double degrees) {
        return (int) (degrees * 1_000_000);
    }

}
