package app.layout;

/**
 * How a partition layout turns its grid: orientation 0 is top to bottom, 1 left to right, 2 bottom
 * to top, 3 right to left; bit (1 &lt;&lt; orientation) of the mirror mask mirrors that orientation.
 */
public class PartitionOrientation {
    private final byte orientation;
    private final int mirrorMask;

    public PartitionOrientation(byte orientation, int mirrorMask) {
        this.orientation = orientation;
        this.mirrorMask = mirrorMask;
    }

    public byte getOrientation() { return orientation; }

    /**
     * One bit per orientation: mask 0b0101 mirrors orientations 0 and 2. The argument is tested,
     * not the stored orientation.
     */
    public boolean isMirrored(int orientation) { return (mirrorMask & (1 << orientation)) != 0; }
}
