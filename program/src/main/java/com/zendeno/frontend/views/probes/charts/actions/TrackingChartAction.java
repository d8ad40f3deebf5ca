package com.zendeno.frontend.views.probes.charts.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.ProbeValueType;
import com.zendeno.frontend.probe.ProbePanel;
import com.zendeno.frontend.views.probes.charts.TrackingInfoProvider;

import java.awt.event.ActionEvent;

/**
 * Tracks what is selected in a probe view with one value type (e.g. the times of the selected hot
 * spots): the probe panel switches to its tracker, which adds a chart for it.
 */
@SuppressWarnings("serial")
public class TrackingChartAction extends BaseAction {
    private final ProbePanel panel;
    private final TrackingInfoProvider provider;
    /**
     * Fixed per action: each value type of a view gets its own action.
     */
    private final ProbeValueType valueType;

    public TrackingChartAction(ProbePanel panel, TrackingInfoProvider provider, ProbeValueType valueType, String title) {
        super(title);
        this.panel = panel;
        this.provider = provider;
        this.valueType = valueType;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Asked on every click, so the chart follows the selection at that moment.
        TrackingInfo info = provider.createTrackingInfo(valueType);
        // Nothing trackable selected (no selection, or only rows below the top level).
        if (info == null || info.getDescriptions().length == 0) {
            return;
        }
        // Only a non-null info with at least one description reaches the panel.
        panel.onTrackingInfo(info);
    }
}
