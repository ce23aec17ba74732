/*
 * Turns decimal-degree latitude and longitude into degrees-minutes-seconds text.
 * toDegreesMinutesSeconds splits the absolute angle into whole parts, which drops the sign, so the
 * formatter adds a hemisphere letter chosen from the original signed value.
 */
package technology.cariad.cat.geokit;

public abstract class GeoUtility {

    public static final Double earthRadius = 6372797.6;            // in meters

    /**
     * Converts an angle value in [deg] to a degree - minutes - seconds value.
     *
     * @return Array of whole degrees, whole minutes and milliseconds of arc (r0, r1 and r2) of the
     * absolute value. 'r1' can contain values between 0 and 59 and 'r2' holds the seconds
     * multiplied by 1000, between 0 and 60000.
     */
    public static int[] toDegreesMinutesSeconds(double val) {

        int[] arr = new int[3];
        // The sign is discarded here; callers recover it through latitudeHemisphere or
        // longitudeHemisphere.
        double value_abs = Math.abs(val);

        // first index value
        arr[0] = (int) value_abs;

        // second index value
        arr[1] = (int) ((value_abs * 60) % 60);

        // third index value
        arr[2] = (int) (Math.round((((value_abs * 3600) % 60) * 1000)));

        // Worked example: 48.8584 gives 48, then 2931.504 % 60 = 51.504 truncated to 51, then
        // 175890.24 % 60 = 30.24 seconds, stored as 30240.
        return arr;
    }

    // latitude and longitude value to degree - minute - second format

    /**
     * Takes a instance of type @see Coordinate for formatting
     *
     * @return String formatted using the decimal groups template with ", " as separation string.
     */
    public static String formatCoordinate(Coordinate coordinate) {
        return formatCoordinateWithSeparator(coordinate, ", ");
    }

    /**
     * Takes a instance of type @see Coordinate for formatting
     *
     * @return String formatted using the decimal groups template and separation string.
     */
    public static String formatCoordinateWithSeparator(Coordinate coordinate, String separator) {

        // A null coordinate yields null rather than an exception.
        if (coordinate == null) {
            return null;
        }

        int[] coord1 = toDegreesMinutesSeconds(coordinate.getLatitude());
        int[] coord2 = toDegreesMinutesSeconds(coordinate.getLongitude());

        String latitudeHemisphere = latitudeHemisphere(coordinate.getLatitude());
        String longitudeHemisphere = longitudeHemisphere(coordinate.getLongitude());


        // Milliseconds are rounded back to whole seconds, so 30240 prints as 30, giving text like
        // 48°51' 30" N followed by the separator and the longitude part.
        return formatDms(coord1) + latitudeHemisphere +
                separator + formatDms(coord2) + longitudeHemisphere;

    }

    private static String formatDms(int[] dms) {
        int degrees = dms[0];
        int minutes = dms[1];
        long seconds = Math.round(dms[2] / 1000.0);
        if (seconds >= 60) {
            seconds -= 60;
            minutes++;
        }
        if (minutes >= 60) {
            minutes -= 60;
            degrees++;
        }
        return degrees + "°" + minutes + "' " + seconds + "\" ";
    }

    // Hemisphere sign checks //

    public static String latitudeHemisphere(double value) {
        // Zero counts as north, and as east below, since the test is >= 0.
        return value >= 0 ? "N" : "S";
    }

    public static String longitudeHemisphere(double value) {
        return value >= 0 ? "E" : "W";
    }

}
