/*
 * Lists playback speed multipliers. The wire form is the label, the number followed by X, e.g.
 * R16X is "16X".
 */
package technology.cariad.cat.audiostream.cnc;

public enum CNCRate {
    R0X(0),
    R1X(1),
    R2X(2),
    R4X(4),
    R8X(8),
    R16X(16),
    R32X(32),
    R64X(64);
    public final int speed;

    CNCRate(int speed) {
        this.speed = speed;
    }

    public static CNCRate[] getAll() {
        return new CNCRate[]{R0X, R1X, R2X, R4X, R8X, R16X, R32X, R64X};
    }

    public static CNCRate fromLabel(String rateString) {
        for (CNCRate rate : values()) {
            if (rate.getLabel().equals(rateString)) {
                return rate;
            }
        }
        // An unknown label throws IllegalStateException, unlike the IllegalArgumentException
        // thrown by CNCName and CNCRepeatScope.
        throw new IllegalStateException("No CNCRate defined for rate string: " + rateString);
    }

    public String getLabel() {
        return String.valueOf(speed) + "X";
    }

    public int getValue() {
        return speed;
    }

}
