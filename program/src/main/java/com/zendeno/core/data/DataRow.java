package com.zendeno.core.data;

import com.zendeno.core.util.calc.summary.Summary;
import com.zendeno.core.util.calc.summary.SummaryOptions;

/**
 * A row of a chart over time: its title, its geometry, and the value that it shows for a time,
 * computed from the summary of its data source.
 */
public abstract class DataRow {

    /**
     * The source is fixed at construction; a row never switches to another source.
     */
    private final DataSource source;
    /**
     * Plain fields without locking, so set and read them on the same thread.
     */
    private boolean highlighted;
    private boolean selected;

    protected DataRow(DataSource source) {
        this.source = source;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public abstract String getTitle();

    public abstract int getChartHeight();

    /**
     * The x coordinate that the mouse hovers at in the row, -1 if it does not.
     */
    public abstract int getHoverX();

    public abstract int toY(long value);

    protected abstract long computeValue(int time, Summary summary, SummaryOptions options);
}
