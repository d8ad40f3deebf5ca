package app.layout.model;

/**
 * A column of a {@link Grid}, and the base of its rows: its index, its position and the size that
 * a layout computed for it, the size it must at least have, the room it keeps free at its leading
 * and trailing end, a weight, and whether it keeps its index when the grid's order is optimized.
 */
public class Bar {
    /**
     * Index, position and computed size are set by the grid and layout; minimum size, insets,
     * weight and fixed are the caller's settings.
     */
    private int index;
    private double position, computedSize, minimumSize, leadingInset, trailingInset, weight;
    private boolean fixed;

    /**
     * The index starts at 0; rows build on this.
     */
    Bar() {
    }

    Bar(int index) {
        this.index = index;
    }

    public int getIndex() { return index; }

    /**
     * Grid sets this when it reorders, keeping each index equal to the bar's place in its list.
     */
    void setIndex(int index) { this.index = index; }

    public double getPosition() { return position; }

    public void setPosition(double position) { this.position = position; }

    public double getComputedSize() { return computedSize; }

    public void setComputedSize(double computedSize) { this.computedSize = computedSize; }

    public double getMinimumSize() { return minimumSize; }

    public void setMinimumSize(double minimumSize) { this.minimumSize = minimumSize; }

    public double getLeadingInset() { return leadingInset; }

    public void setLeadingInset(double leadingInset) { this.leadingInset = leadingInset; }

    public double getTrailingInset() { return trailingInset; }

    public void setTrailingInset(double trailingInset) { this.trailingInset = trailingInset; }

    public double getWeight() { return weight; }

    public void setWeight(double weight) { this.weight = weight; }

    public boolean isFixed() { return fixed; }

    /**
     * A fixed bar keeps its index when the order is optimized; free bars fill the other places.
     */
    public void setFixed(boolean fixed) { this.fixed = fixed; }
}
