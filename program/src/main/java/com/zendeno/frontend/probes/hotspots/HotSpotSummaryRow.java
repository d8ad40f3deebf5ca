/*
 * Lays out the summary row for HotSpotsView. After the base layout it adds the view's hot spot
 * tracking button, stretched to fill, and a gap one unit wider than the default, but only when the
 * view created that group.
 */
package com.zendeno.frontend.probes.hotspots;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.frontend.views.base.tree.RowRenderer;
import com.zendeno.frontend.views.probes.charts.actions.TrackingActionGroup;

public class HotSpotSummaryRow extends RowRenderer {

    public HotSpotSummaryRow(HotSpotsView callTree) {
        super(callTree);
    }

    @Override
    protected void buildLayout(MenuBuilder layout) {
        super.buildLayout(layout);
        // The cast holds because the constructor accepts only a HotSpotsView as owner.
        TrackingActionGroup hotSpotResults = ((HotSpotsView) getOwnerView())
            .getHotSpotResults();
        if (hotSpotResults != null) {
            layout.add(hotSpotResults.getButton(), MenuBuilder.FILL);
            layout.addSpacing(MenuBuilder.DEFAULT_GAP.intValue() + 1);
        }
    }
}
