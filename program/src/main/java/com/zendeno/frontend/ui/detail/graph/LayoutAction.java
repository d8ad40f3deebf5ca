package com.zendeno.frontend.ui.detail.graph;

import app.layout.hier.HierarchicLayouter;
import com.welneria.framework.gui.BaseAction;

import java.awt.event.ActionEvent;

/**
 * Selects a direction of the graph's hierarchic layout: 1 top to bottom, 2 left to right, 3 right
 * to left, 4 bottom to top. The panel's {@link Listener} applies it.
 */
@SuppressWarnings("serial")
public class LayoutAction extends BaseAction {

    /** What applies a selected layout. */
    public interface Listener {
        void onLayoutSelected(LayoutAction layoutAction);
    }

    /**
     * Both arrays are indexed by direction - 1, so direction must be 1 to 4, or the constructor
     * throws. Example: 2 gives "Left To Right" and LEFT_TO_RIGHT.
     */
    private static final String[] NAMES = {"Top To Bottom", "Left To Right", "Right To Left", "Bottom To Top"};
    private static final byte[] ORIENTATIONS = {HierarchicLayouter.TOP_TO_BOTTOM, HierarchicLayouter.LEFT_TO_RIGHT,
            HierarchicLayouter.RIGHT_TO_LEFT, HierarchicLayouter.BOTTOM_TO_TOP};

    private final Listener listener;
    private final int direction;

    public LayoutAction(Listener listener, int direction) {
        super(NAMES[direction - 1]);
        this.listener = listener;
        this.direction = direction;
        // Example: direction 2 gives "Lay out the graph from left to right".
        putValue(SHORT_DESCRIPTION, "Lay out the graph from " + NAMES[direction - 1].toLowerCase());
    }

    public int getDirection() {
        return direction;
    }

    /** A layouter of this direction. */
    public HierarchicLayouter getLayout() {
        // A new layouter on each call, set only to this direction.
        HierarchicLayouter layouter = new HierarchicLayouter();
        layouter.setOrientation(ORIENTATIONS[direction - 1]);
        return layouter;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The action does not lay out the graph itself; the listener does.
        listener.onLayoutSelected(this);
    }
}
