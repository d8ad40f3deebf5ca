package com.zendeno.frontend.ui.detail.timeline;

import com.zendeno.core.viewstate.telemetry.ViewStateEntry;
import com.zendeno.core.viewstate.telemetry.TelemetryQuery;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.ui.view.timeline.TimelineItem;

import javax.swing.JComponent;

/**
 * A telemetry view of a view group: it shows the data its item (a {@link TelemetryQuery}) asks for
 * on a time axis that can be zoomed, and keeps its zoom and display state in a
 * {@link ViewStateEntry} that the group stores with the session's view state. It is also the row
 * that the group's overview shows for it ({@link TimelineItem}: its data, and its node to select).
 *
 * @param <W> the window
 * @param <T> the item the view shows
 */
public abstract class ZoomableView<W extends DialogHost, T extends TelemetryQuery> extends FilterSection<W>
        implements TimelineItem<W, Object> {

    /** Decides whether a view is shown in a view group. */
    public interface Rule {
        /**
         * This is the default from getRule; it shows the view in every group.
         */
        Rule ALWAYS = group -> true;

        /**
         * The group is the panel the view would be shown in. Its window type is left open, so one
         * rule can serve groups of any window.
         */
        boolean appliesTo(FilterSectionPanel<?> group);
    }

    /**
     * Set once in the constructor. This is the query whose data the view draws.
     */
    private final T item;

    protected ZoomableView(FilterSectionPanel<W> group, T item) {
        super(group);
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    /** The rule that decides whether the view is shown; by default it always is. */
    public Rule getRule() {
        // Override this to hide the view in groups where its data does not apply.
        return Rule.ALWAYS;
    }

    /** The panel with the time axis that shows the data. */
    public abstract JComponent getPanel();

    /** Writes the current zoom and display state into the view's state entry and returns it. */
    public abstract ViewStateEntry getStateEntry();

    /** Applies the state entry (as changed since {@link #getStateEntry()}) to the view. */
    public abstract void restoreState();

    /** Returns the view to its initial zoom and display state. */
    public abstract void resetState();

    /** Builds the contents again after the item's title or item names changed. */
    public abstract void refreshContent();
}
