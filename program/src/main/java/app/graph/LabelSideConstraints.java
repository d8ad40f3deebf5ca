package app.graph;

/**
 * Where an edge's label prefers to lie: along the edge (near its source, near its target, about its
 * center) and beside it (on the edge, to its left or to its right, seen along the edge from source
 * to target). Each is a mask of the flags below; 0 allows everything.
 *
 * <p>The names its callers test stand for these flags: {@code isLeftAllowed} near the source,
 * {@code isTopAllowed} near the target, {@code isRightAllowed} about the center,
 * {@code isBottomAllowed} right of the edge (below an edge that runs to the right),
 * {@code isCornerAllowed} left of it, and {@code isFlexible} on the edge.
 */
public class LabelSideConstraints {
    /** Along the edge. */
    public static final byte AT_SOURCE = 1, AT_TARGET = 2, AT_CENTER = 4;
    /** Beside the edge. */
    public static final byte ON_EDGE = 8, LEFT = 0x10, RIGHT = 0x20;
    /** Beside the edge, seen from above: over it or under it (both allowed while neither is set). */
    public static final byte ABOVE = 0x40, BELOW = (byte) 0x80;
    /** How a turned label's angle counts: from the upright or from the edge's direction (both while neither is set). */
    public static final byte ANGLE_ABSOLUTE = 1, ANGLE_RELATIVE = 2;
    /** Right of the edge, the angle turns the same way or the other way (both while neither is set). */
    public static final byte ANGLE_CO_ROTATING = 1, ANGLE_COUNTER_ROTATING = 2;
    /** Right of the edge, the label keeps its turn or is turned by a half turn more (both while neither is set). */
    public static final byte ANGLE_OFFSET_NONE = 1, ANGLE_OFFSET_HALF_TURN = 2;

    private byte placement;
    private byte side;
    private double offset;
    private byte sideReference, angleReference, angleRotationOnRightSide, angleOffsetOnRightSide;
    private double angle;
    private boolean frozen;

    /**
     * All masks start at 0, which allows every choice, so a new instance restricts nothing.
     */
    public LabelSideConstraints() {
    }

    /** The constraints of a mask of both kinds of flags. */
    public static LabelSideConstraints fromFlags(byte flags) {
        LabelSideConstraints c = new LabelSideConstraints();
        // The low three bits are the along flags and bits 0x08 to 0x20 the beside flags; ABOVE and
        // BELOW are dropped. Flags 0x19 give placement 1 (AT_SOURCE) and side 0x18 (ON_EDGE and
        // LEFT).
        c.setPlacement((byte) (flags & 7));
        c.setSide((byte) (flags & 0x38));
        return c;
    }

    public byte getPlacement() { return placement; }

    public void setPlacement(byte placement) { this.placement = placement; }

    public byte getSide() { return side; }

    public void setSide(byte side) { this.side = side; }

    /**
     * A flag is allowed when its mask is empty or holds it: placement 5 allows source and center,
     * not target.
     */
    private boolean along(int flag) { return placement == 0 || (placement & flag) != 0; }

    private boolean beside(int flag) { return side == 0 || (side & flag) != 0; }

    public boolean isLeftAllowed() { return along(AT_SOURCE); }

    public boolean isTopAllowed() { return along(AT_TARGET); }

    public boolean isRightAllowed() { return along(AT_CENTER); }

    public boolean isFlexible() { return beside(ON_EDGE); }

    public boolean isCornerAllowed() { return beside(LEFT); }

    public boolean isBottomAllowed() { return beside(RIGHT); }

    /** The router's names: near the source (top) or target (bottom), on the edge (vertical), left of it (horizontal), right of it (flush). */
    public boolean isTopEnabled() { return along(AT_SOURCE); }

    public boolean isBottomEnabled() { return along(AT_TARGET); }

    /** The label is tied to the edge's source end: near the source and nowhere else along the edge. */
    public boolean isSourceSide() { return placement == AT_SOURCE; }

    /** The label is tied to the edge's target end. */
    public boolean isTargetSide() { return placement == AT_TARGET; }

    public boolean isVertical() { return beside(ON_EDGE); }

    public boolean isHorizontal() { return beside(LEFT); }

    public boolean isFlush() { return beside(RIGHT); }

    /** The distance the label keeps from its edge. */
    public double getOffset() { return offset; }

    public void setOffset(double offset) { this.offset = offset; }

    /** The label placers' names: along the edge near its source, its target, about its center. */
    public boolean allowsSource() { return along(AT_SOURCE); }

    public boolean allowsTarget() { return along(AT_TARGET); }

    public boolean allowsMiddle() { return along(AT_CENTER); }

    /** The label is held near its source (or target): asked for there and not about the center. */
    public boolean allowsSourceBound() { return (placement & AT_SOURCE) != 0 && (placement & AT_CENTER) == 0; }

    /**
     * Unlike allowsTarget, an empty placement gives false here, as does any mask with AT_CENTER:
     * placement 2 gives true, 6 gives false.
     */
    public boolean allowsTargetBound() { return (placement & AT_TARGET) != 0 && (placement & AT_CENTER) == 0; }

    /** On the edge, left or right of it. */
    public boolean isCentered() { return beside(ON_EDGE); }

    public boolean allowsLeft() { return beside(LEFT); }

    public boolean allowsRight() { return beside(RIGHT); }

    /**
     * ABOVE and BELOW share the side byte with the beside flags, so a side of only ABOVE allows
     * top but no longer allows ON_EDGE, LEFT or RIGHT.
     */
    public boolean allowsTop() { return (side & (ABOVE | BELOW)) == 0 || (side & ABOVE) != 0; }

    public boolean allowsBottom() { return (side & (ABOVE | BELOW)) == 0 || (side & BELOW) != 0; }

    /** The side mask (ON_EDGE, LEFT, RIGHT …). */
    public byte getKind() { return side; }

    /** The distance the label keeps from its edge, under the label placers' names. */
    public double getGap() { return offset; }

    public double getDistance() { return offset; }

    public void setDistance(double distance) { setOffset(distance); }

    /** What left and right refer to (0: seen along the edge), the label's angle and what it is measured against. */
    public byte getSideReference() { return sideReference; }

    public void setSideReference(byte sideReference) { this.sideReference = sideReference; }

    /** The label's turn, in radians. */
    public double getAngle() { return angle; }

    public void setAngle(double angle) { this.angle = angle; }

    /**
     * The three angle masks follow the same rule as the placement and side masks.
     */
    private static boolean allows(byte mask, int flag) { return mask == 0 || (mask & flag) != 0; }

    /** The angle counts from the upright (up) or from the edge's direction (side). */
    public boolean allowsUp() { return allows(angleReference, ANGLE_ABSOLUTE); }

    public boolean allowsSide() { return allows(angleReference, ANGLE_RELATIVE); }

    public boolean allowsPositive() { return allows(angleRotationOnRightSide, ANGLE_CO_ROTATING); }

    public boolean allowsNegative() { return allows(angleRotationOnRightSide, ANGLE_COUNTER_ROTATING); }

    public boolean allowsFirst() { return allows(angleOffsetOnRightSide, ANGLE_OFFSET_NONE); }

    public boolean allowsSecond() { return allows(angleOffsetOnRightSide, ANGLE_OFFSET_HALF_TURN); }
    /**
     * Each angle field takes its own pair of flags, 1 and 2, whose names differ per field.
     */
    public byte getAngleReference() { return angleReference; }

    public void setAngleReference(byte angleReference) { this.angleReference = angleReference; }

    public byte getAngleRotationOnRightSide() { return angleRotationOnRightSide; }

    public void setAngleRotationOnRightSide(byte rotation) { angleRotationOnRightSide = rotation; }

    public byte getAngleOffsetOnRightSide() { return angleOffsetOnRightSide; }

    public void setAngleOffsetOnRightSide(byte angleOffset) { angleOffsetOnRightSide = angleOffset; }

    /** Marks the constraints as not to be changed any more. */
    public void freeze() { frozen = true; }

    /**
     * No setter checks this flag; freezing only marks the object for callers to read.
     */
    public boolean isFrozen() { return frozen; }

    /** True if the flags alone say all there is: no reference, angle, distance or frozen state set. */
    public boolean canSimplify() {
        // Placement and side are left out, since they are the flags themselves.
        return sideReference == 0 && angle == 0 && angleReference == 0 && angleRotationOnRightSide == 0
                && angleOffsetOnRightSide == 0 && offset == 0 && !frozen;
    }

    /**
     * Only placement and side count; offset, angle, the references and frozen are ignored, so
     * instances with different distances compare equal.
     */
    public boolean equals(Object o) {
        return o instanceof LabelSideConstraints && ((LabelSideConstraints) o).placement == placement
                && ((LabelSideConstraints) o).side == side;
    }

    /**
     * Uses the same two fields as equals. Placement 1 with side 8 gives 72; placements 0 to 7 with
     * sides below 64 never collide.
     */
    public int hashCode() { return placement * 64 + side; }
}
