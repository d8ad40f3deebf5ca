/*
 * Filter panel for monitor tables. It adds a millisecond threshold spinner beside the base filter
 * controls and offers the three MonitorFilterMode values as filter options. Any spinner change
 * calls filterChanged, a reset sets the threshold back to 0, and preferences are kept under the
 * "monitors" node.
 */
package com.zendeno.frontend.monitors.views;

import com.welneria.framework.gui.PreferencesNode;
import com.zendeno.frontend.ui.detail.FilterOption;
import com.zendeno.frontend.ui.detail.table.TableFilterPanel;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MonitorThresholdFilter extends TableFilterPanel {
    private JSpinner thresholdSpinner;
    private AbstractMonitorView view;

    public MonitorThresholdFilter(AbstractMonitorView view) {
        super(view);
        this.view = view;
    }

    /**
     * The cast holds because the spinner model starts at Integer 0 with an Integer minimum and
     * step, so every value it produces is an Integer.
     */
    public int getThreshold() {
        return (Integer) thresholdSpinner.getValue();
    }

    protected MonitorFilterMode[] getFilterModes() {
        return MonitorFilterMode.values();
    }

    @Override
    public String getFilterId() {
        return "monitors";
    }

    @Override
    protected void createControls() {
        super.createControls();
        // No maximum is set; the value starts at 0 and steps by 100, so two up-clicks give 200.
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(0);
        model.setStepSize(100);
        thresholdSpinner = new JSpinner(model);
        ((JSpinner.DefaultEditor)thresholdSpinner.getEditor()).getTextField().setColumns(4);
    }

    /**
     * Relies on createControls having already built the spinner.
     */
    @Override
    protected void addControlListeners() {
        super.addControlListeners();

        thresholdSpinner.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                filterChanged();
            }
        });
    }

    @Override
    protected void addControls() {
        add(new JLabel("Threshold in ms: "), "gapleft unrel");
        add(thresholdSpinner);
    }

    @Override
    protected void resetControls() {
        super.resetControls();
        thresholdSpinner.setValue(0);
    }

    @Override
    protected PreferencesNode getPreferencesNode() {
        return PreferencesNode.forName("monitors");
    }

    @Override
    protected FilterOption[] getFilterOptions() {
        return getFilterModes();
    }
}
