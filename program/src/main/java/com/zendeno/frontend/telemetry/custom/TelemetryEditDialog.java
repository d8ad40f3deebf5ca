/*
 * Edits one CustomTelemetryConfig in a modal dialog. populate copies the config's name, unit,
 * scale and stacked flag into the controls. doOk checks the trimmed name for emptiness and
 * duplicates, writes all four values back into that same config and only then closes. Callers use
 * create, then populate and setLines, before showing the dialog.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.TypedComboBox;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.session.telemetry.CustomTelemetryConfig;
import com.zendeno.session.telemetry.TelemetryUnit;

import java.awt.Window;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Edits a telemetry's name, unit, power-of-ten scale and stacking.
 */
public class TelemetryEditDialog extends ConfigurableDialog {

    /**
     * populate sets each of these as the Swing component name of one control.
     */
    public static final String TELEMETRY_NAME = "telemetryName";
    public static final String TELEMETRY_UNIT = "telemetryUnit";
    public static final String TELEMETRY_SCALE = "telemetryScale";
    public static final String TELEMETRY_STACKED = "telemetryStacked";

    private JTextField nameField;
    private TypedComboBox<TelemetryUnit> unitCombo;
    private JSpinner scaleSpinner;
    private JCheckBox stackedCheck;
    /**
     * The config given to populate; doOk changes it in place, so the caller sees the edits through
     * its own reference.
     */
    private CustomTelemetryConfig telemetry;
    /**
     * Must be set with setLines before OK; doOk dereferences it.
     */
    private NameValidator lines;

    /**
     * A null owner fails the instanceof test and reaches the CustomFrame constructor, because
     * casting null succeeds.
     */
    public static TelemetryEditDialog create(Window owner) {
        return owner instanceof CustomDialog ? new TelemetryEditDialog((CustomDialog) owner) : new TelemetryEditDialog((CustomFrame) owner);
    }

    private TelemetryEditDialog(CustomDialog owner) {
        super(owner);
        setupDialog();
    }

    private TelemetryEditDialog(CustomFrame owner) {
        super(owner);
        setupDialog();
    }

    /**
     * Must be called before showing; doOk writes back into this config.
     */
    public void populate(CustomTelemetryConfig telemetry) {
        this.telemetry = telemetry;
        // The controls are created in setupComponents, so this call only works once the dialog has
        // been set up.
        nameField.setText(telemetry.getName());
        nameField.setName(TELEMETRY_NAME);
        unitCombo.setSelectedValue(telemetry.getUnit());
        unitCombo.setName(TELEMETRY_UNIT);
        // Scale values outside the spinner range of -9 to 9 are not clamped here.
        scaleSpinner.setValue(telemetry.getScale());
        scaleSpinner.setName(TELEMETRY_SCALE);
        stackedCheck.setSelected(telemetry.isStacked());
        stackedCheck.setName(TELEMETRY_STACKED);
    }

    public void setLines(NameValidator lines) {
        this.lines = lines;
    }

    @Override
    protected String getHelpId() {
        return CustomTelemetriesDialog.CUSTOM_TELEMETRY_HELP;
    }

    @Override
    protected String getTitleText() {
        return "Edit Telemetry";
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        nameField = new TextInputField();
        // Offers every TelemetryUnit constant, in declaration order.
        unitCombo = new TypedComboBox<TelemetryUnit>(TelemetryUnit.values());
        // Starts at 0 within -9..9; displayed value = recorded value × 10^-scale, e.g. 1500 at
        // scale 3 shows 1.5.
        scaleSpinner = new JSpinner(new SpinnerNumberModel(0, -9, 9, 1));
        ((JSpinner.DefaultEditor) scaleSpinner.getEditor()).getTextField().setColumns(2);
        stackedCheck = new JCheckBox("Stack all lines in the telemetry and show an area graph");
    }

    @Override
    protected JComponent createMainPanel() {
        // Two columns, with labels in the first and fields in the growing second; wrap starts a
        // new row after each pair.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(new JLabel("Name:"));
        panel.add(nameField, "growx");
        panel.add(new JLabel("Unit:"));
        panel.add(unitCombo);
        panel.add(new JLabel("Scale (10^-n):"));
        // split keeps the spinner and its hint on one row; wrap para adds a paragraph gap before
        // the checkbox.
        panel.add(scaleSpinner, "split");
        panel.add(new HintLabel("<html>Factor in powers of 10 to convert from recorded value to displayed value.<br/>Set the scale to 0 to take the values as they are recorded. If you enter 1,<br/>all values are divided by 10, if you enter -1, all values are multiplied by 10."), "wrap para");
        // spanx lets the checkbox run across both columns.
        panel.add(stackedCheck, "spanx");
        return panel;
    }

    @Override
    protected int getDialogWidth() {
        return 500;
    }

    @Override
    protected int getDialogHeight() {
        return -1;
    }

    @Override
    protected void doOk() {
        // Surrounding spaces are dropped, so "  cpu " is saved as "cpu" and a blank entry is
        // rejected as empty.
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            // Returning before super.doOk keeps the dialog open and focuses the field for
            // correction.
            FrontendUi.showMessage(this, "Please enter a telemetry name", null, JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return;
        }
        // The check runs even when the name is unchanged, so the validator must tolerate the
        // telemetry's own name.
        if (lines.isDuplicate(name)) {
            FrontendUi.showMessage(this, "Name already exists", "A telemetry name with that name already exists. Please choose a different name.", JOptionPane.WARNING_MESSAGE);
            nameField.requestFocus();
            return;
        }
        // Written only after validation, so a rejected OK leaves the config unchanged.
        telemetry.setName(name);
        // Read from the combo as it is, without any check.
        telemetry.setUnit(unitCombo.getSelectedValue());
        // SpinnerNumberModel with int bounds yields Integer values.
        telemetry.setScale(((Integer) scaleSpinner.getValue()).intValue());
        telemetry.setStacked(stackedCheck.isSelected());
        // Reached only after both checks pass and all four values are written.
        super.doOk();
    }
}
