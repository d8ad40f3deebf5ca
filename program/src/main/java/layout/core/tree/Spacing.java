package layout.core.tree;

/**
 * Puts the ports of the edges to the children side by side at the spacing (10 unless set, less
 * when the side is too short for it), the row starting at the left end, centered in the middle or
 * ending at the right end of the bottom side (by the location; FIRST unless told otherwise).
 */
public class Spacing extends EdgeAttribute {

    private final PortAttribute.Location location;

    private double spacing = 10;

    public Spacing() {
        this(PortAttribute.Location.FIRST);
    }

    public Spacing(PortAttribute.Location location) {
        this.location = location;
    }

    public double getSpacing() {
        return spacing;
    }

    public void setSpacing(double spacing) {
        this.spacing = spacing;
    }

    double[] offsets(int count, double length) {
        // The step shrinks so the row fits: length 20, 5 ports, spacing 10 give step 5, a row 20
        // wide; one port gives step 0.
        double step = count > 1 ? Math.min(spacing, length / (count - 1)) : 0;
        double width = step * (count - 1);
        double start;
        // Null centers the row, though the constructor without arguments gives FIRST.
        switch (location == null ? PortAttribute.Location.MIDDLE : location) {
            case FIRST:
                start = -length / 2;
                break;
            case LAST:
                // The row ends at the right end.
                start = length / 2 - width;
                break;
            default:
                // MIDDLE, NONE and ALTERNATE all center the row.
                start = -width / 2;
        }
        double[] offsets = new double[count];
        for (int i = 0; i < count; i++) {
            offsets[i] = start + i * step;
        }
        return offsets;
    }
}
