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
 * the group's visible views each time it is laid out.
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

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        JPanel listPane = getListPane();
        listPane.removeAll();
        listPane.setLayout(new MigLayout("insets 5, wrap"));
        for (ZoomableView<FrontendWindow, ?> view : getFrame().getVisibleViews()) {
            listPane.add(new JLabel(view.getName()));
        }
        updateLayout();
    }
}
