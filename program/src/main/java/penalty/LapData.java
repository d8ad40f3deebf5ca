package penalty;

import app.geom.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * A cell of a partition: an axis-parallel rectangle, the partition that made it, the values that
 * listeners put on it (under {@link EdgeKeys}) and its paint event, which knows the edge runs that
 * pass through it.
 */
public class LapData {
    /** The sides of a cell whose border interval getEndpoint gives. */
    public static final class ControlFlags {
        /** The east (right) border, toward growing x. */
        public static final int FORWARD = 0;
        /** The south (lower) border, toward growing y. */
        public static final int REVERSE = 1;

        private ControlFlags() {
        }
    }

    private static int nextId;

    private final Rect rect;
    private final Object owner;
    private final int id;
    private Map values = new HashMap();
    private LayerPaintEvent paintEvent;

    public LapData(Rect rect, Object owner) {
        this.rect = rect;
        this.owner = owner;
        synchronized (LapData.class) {
            this.id = nextId++;
        }
    }

    public Rect getRect() { return rect; }

    public Rect bounds() { return rect; }

    public Object getOwner() { return owner; }

    public int getId() { return id; }

    public double getLeft() { return rect.x; }

    public double getTop() { return rect.y; }

    public double getRight() { return rect.x + rect.width; }

    public double getBottom() { return rect.y + rect.height; }

    public double width() { return rect.width; }

    public double height() { return rect.height; }

    public double west() { return getLeft(); }

    public double east() { return getRight(); }

    public double north() { return getTop(); }

    public double south() { return getBottom(); }

    public Object getValue(Object key) { return values == null ? null : values.get(key); }

    public Object get(Object key) { return getValue(key); }

    public void put(Object key, Object value) {
        if (values == null) {
            values = new HashMap();
        }
        values.put(key, value);
    }

    /**
     * The cell's border on the given side (ControlFlags.FORWARD: the east border, REVERSE: the
     * south border), as a sample.
     */
    public TimingSample getEndpoint(int side) {
        return side == ControlFlags.FORWARD
                ? new TimingSample(getTop(), getBottom(), getRight(), true)
                : new TimingSample(getLeft(), getRight(), getBottom(), false);
    }

    public LayerPaintEvent paintEvent() { return paintEvent; }

    public PaintEvent getPaint() { return paintEvent; }

    public void setPaintEvent(LayerPaintEvent paintEvent) { this.paintEvent = paintEvent; }

    /** Drops the values and the paint event. */
    public void dispose() {
        values = null;
        paintEvent = null;
    }

    public String toString() { return "Cell " + id + " " + rect; }
}
