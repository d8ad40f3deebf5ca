/*
 * Stores four numeric penalty limits, a mode byte and a PenaltySettings object, with setters that
 * map invalid input to a default instead of rejecting it. Limits below zero revert to their
 * defaults and unknown modes to MODE_OFF. copy() builds a new instance by feeding every current
 * value back through the setters and copying the settings object.
 */
package penalty;

public class PenaltyConfig {

    public static final byte MODE_OFF    = 0;
    public static final byte MODE_LOW    = 1;
    public static final byte MODE_MEDIUM = 2;
    public static final byte MODE_HIGH   = 3;

    private static final double DEFAULT_PRIMARY_LIMIT    = 5.0;
    private static final double DEFAULT_SECONDARY_LIMIT  = 10.0;
    /**
     * These two defaults are ints but are stored in double fields, so the getters return 3.0.
     */
    private static final int DEFAULT_TERTIARY_LIMIT   = 3;
    private static final int DEFAULT_QUATERNARY_LIMIT = 3;

    private double primaryLimit    = DEFAULT_PRIMARY_LIMIT;
    private double secondaryLimit  = DEFAULT_SECONDARY_LIMIT;
    private double tertiaryLimit   = DEFAULT_TERTIARY_LIMIT;
    private double quaternaryLimit = DEFAULT_QUATERNARY_LIMIT;

    /**
     * setMode keeps this among the four MODE_ constants, e.g. setMode((byte) 7) stores 0.
     */
    private byte mode = MODE_OFF;
    private PenaltySettings penaltySettings = new PenaltySettings();

    // Negative limits fall back to their defaults.
    public void setPrimaryLimit(double v) {
        // Zero is kept, and NaN fails the v < 0 test and is stored as is; -1 becomes 5.0.
        this.primaryLimit = (v < 0) ? DEFAULT_PRIMARY_LIMIT : v;
    }

    public double getPrimaryLimit() {
        return primaryLimit;
    }

    public void setSecondaryLimit(double v) {
        this.secondaryLimit = (v < 0) ? DEFAULT_SECONDARY_LIMIT : v;
    }

    public double getSecondaryLimit() {
        return secondaryLimit;
    }

    public double getTertiaryLimit() {
        return tertiaryLimit;
    }

    public void setTertiaryLimit(double v) {
        this.tertiaryLimit = (v < 0) ? DEFAULT_TERTIARY_LIMIT : v;
    }

    public double getQuaternaryLimit() {
        return quaternaryLimit;
    }

    public void setQuaternaryLimit(double v) {
        this.quaternaryLimit = (v < 0) ? DEFAULT_QUATERNARY_LIMIT : v;
    }

    public byte getMode() {
        return mode;
    }

    // Unknown modes reset to MODE_OFF.
    public void setMode(byte mode) {
        switch (mode) {
            case MODE_OFF:
            case MODE_LOW:
            case MODE_MEDIUM:
            case MODE_HIGH:
                this.mode = mode;
                break;
            default:
                this.mode = MODE_OFF;
        }
    }

    public PenaltySettings getPenaltySettings() {
        return penaltySettings;
    }

    public void setPenaltySettings(PenaltySettings penaltySettings) {
        // Rejecting null keeps getPenaltySettings non-null, which copy() depends on when it calls
        // copy() on the result.
        if (penaltySettings == null)
            throw new IllegalArgumentException("penaltySettings must not be null");
        this.penaltySettings = penaltySettings;
    }

    public PenaltyConfig copy() {
        PenaltyConfig c = new PenaltyConfig();
        // Values read from the getters already pass the setter checks, so the copy matches field
        // for field.
        c.setPrimaryLimit(getPrimaryLimit());
        c.setSecondaryLimit(getSecondaryLimit());
        c.setTertiaryLimit(getTertiaryLimit());
        c.setQuaternaryLimit(getQuaternaryLimit());
        c.setMode(getMode());
        // setPenaltySettings throws if PenaltySettings.copy() returns null.
        c.setPenaltySettings(getPenaltySettings().copy());
        return c;
    }
}
