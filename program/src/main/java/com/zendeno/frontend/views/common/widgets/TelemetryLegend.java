package com.zendeno.frontend.views.common.widgets;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.ui.detail.timeline.ZoomableView;
import com.zendeno.frontend.views.TelemetryView;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The legend of the telemetry group: the names of the telemetries it shows, one a line, read from
 * the group's visible views when the legend is laid out (built, or refreshed).
 */
@SuppressWarnings("serial")
public class TelemetryLegend extends FilterSection<FrontendWindow> {

    public TelemetryLegend(TelemetryView frame) {
        super(frame);
        setSectionTitle("Legend");
    }

    public TelemetryView getFrame() {
        return (TelemetryView) getSectionPanel();
    }

    /** Lists the group's visible telemetries again. */
    @Override
    protected void onRefresh() {
        super.onRefresh();
        // A refresh refills the names so the legend follows the views that are visible now.
        fillNames();
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The names are also filled when the section is laid out, not only on a refresh.
        fillNames();
    }

    private void fillNames() {
        JPanel listPane = getListPane();
        // Cleared first so that each refill doesn't add the names a second time.
        listPane.removeAll();
        // "wrap" puts each telemetry name on its own line.
        listPane.setLayout(new MigLayout("insets 5, wrap"));
        for (ZoomableView<FrontendWindow, ?> view : getFrame().getVisibleViews()) {
            listPane.add(new JLabel(view.getName()));
        }
        // Needed after the labels change so the new list is shown.
        updateLayout();
    }
}
