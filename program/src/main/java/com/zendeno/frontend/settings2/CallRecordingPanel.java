/*
 * A form panel with a spinner for the maximum number of recorded call traces and a check box for
 * recording calls into filtered classes. Callers push values in with the setters and read them
 * back with the getters. The constructor's target and flag are only handed back through the
 * FormPanel hooks.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.form.base.FormPanel;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class CallRecordingPanel extends FormPanel {

    private JComponent target;
    private boolean recordFilteredCalls;

    private JSpinner maxTracesSpinner;

    private JCheckBox filteredClassesBox;

    public CallRecordingPanel(JComponent target, boolean recordFilteredCalls) {
        this.target = target;
        this.recordFilteredCalls = recordFilteredCalls;

        initControls();
        layoutControls();
    }

    @Override
    protected boolean isRecordFilteredCalls() {
        return recordFilteredCalls;
    }

    @Override
    protected JComponent getTarget() {
        return target;
    }

    public int getMaxTraces() {
        // The cast holds because the model starts with an Integer value and setMaxTraces stores an
        // Integer.
        return ((Integer)maxTracesSpinner.getValue()).intValue();
    }

    public void setMaxTraces(int value) {
        maxTracesSpinner.setValue(value);
    }

    public boolean isRecordingFiltered() {
        return filteredClassesBox.isSelected();
    }

    public void setRecordingFiltered(boolean value) {
        filteredClassesBox.setSelected(value);
    }

    private void initControls() {
        maxTracesSpinner = createSpinner();
        initComponent(maxTracesSpinner);

        filteredClassesBox = new JCheckBox("Record calls into filtered classes");
        initComponent(filteredClassesBox);
    }

    private void layoutControls() {
        initComponent(this);
        // Two columns, the second one growing, with an unrelated gap between rows. The label and
        // spinner share the first row, and the check box spans both columns on the second.
        setLayout(new MigLayout("insets 0", "[][grow]", "[]unrel[]"));

        add(initComponent(new JLabel("Maximum number of recorded call traces:")));
        add(maxTracesSpinner, "wrap");
        add(filteredClassesBox, "spanx");
    }

    private JSpinner createSpinner() {
        // The model has no maximum, a minimum of 0 and a step of 10000. The arrows therefore go 0,
        // 10000, 20000 and never below 0.
        SpinnerNumberModel model = new SpinnerNumberModel();
        model.setMinimum(0);
        model.setStepSize(10000);

        JSpinner spinner = new JSpinner(model);
        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(7);

        return spinner;
    }

}
