/*
 * Stores five independent mode bytes, each restricted to the constants 0, 1 and 2, and every
 * setter throws IllegalArgumentException for anything else. getMode and getFirstMode read the same
 * field.
 */
package app.layout.hier;

public class ModeOptions {

    /**
     * The only values the setters accept.
     */
    public static final byte MODE_ZERO = 0;
    public static final byte MODE_ONE = 1;
    public static final byte MODE_TWO = 2;

    private byte firstMode;
    private byte secondMode;
    private byte thirdMode;
    private byte fourthMode;
    private byte fifthMode;

    /**
     * Routes one value through all five validating setters, so an invalid mode fails here, in
     * setFirstMode, before any other field is written.
     */
    public ModeOptions(final byte mode) {
        setFirstMode(mode);
        setSecondMode(mode);
        setThirdMode(mode);
        setFifthMode(mode);
        setFourthMode(mode);
    }

    /** The mode of the edges at ordinary nodes, the first one. */
    public byte getMode() {
        return firstMode;
    }

    public byte getSecondMode() {
        return secondMode;
    }

    /**
     * Any byte outside 0, 1 and 2 fails, negative values included.
     */
    private boolean isValidMode(final byte mode) {
        return mode == MODE_ONE || mode == MODE_ZERO || mode == MODE_TWO;
    }

    public void setSecondMode(byte mode) {
        if (!isValidMode(mode)) {
            throw new IllegalArgumentException();
        }
        this.secondMode = mode;
    }

    public byte getFourthMode() {
        return fourthMode;
    }

    public void setFourthMode(byte mode) {
        if (!isValidMode(mode)) {
            throw new IllegalArgumentException();
        }
        this.fourthMode = mode;
    }

    public byte getThirdMode() {
        return thirdMode;
    }

    public void setThirdMode(byte mode) {
        if (!isValidMode(mode)) {
            throw new IllegalArgumentException();
        }
        this.thirdMode = mode;
    }

    public byte getFifthMode() {
        return fifthMode;
    }

    public void setFifthMode(byte mode) {
        if (!isValidMode(mode)) {
            throw new IllegalArgumentException();
        }
        this.fifthMode = mode;
    }

    public byte getFirstMode() {
        return firstMode;
    }

    public void setFirstMode(byte mode) {
        if (!isValidMode(mode)) {
            throw new IllegalArgumentException();
        }
        this.firstMode = mode;
    }
}
