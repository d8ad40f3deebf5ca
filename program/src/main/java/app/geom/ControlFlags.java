package app.geom;

/**
 * What the bus router records for an edge it made: the bus group, whether the edge runs against
 * its original direction, and the ids of the two segments it joins.
 */
public class ControlFlags {
    /**
     * Every field is final and set only in the constructor.
     */
    public final Integer group;
    public final boolean inverse;
    public final Integer sourceSegment;
    public final Integer targetSegment;

    public ControlFlags(Integer group, boolean inverse, Integer sourceSegment, Integer targetSegment) {
        this.group = group;
        this.inverse = inverse;
        this.sourceSegment = sourceSegment;
        this.targetSegment = targetSegment;
    }
}
