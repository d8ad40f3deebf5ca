/*
 * Edits a single MBean telemetry line: its caption, MBean object name and value path. showAndCheck
 * loads a line into the fields, shows the dialog and reports whether it was confirmed. doOk
 * validates the fields and only then writes them back into that same line. The Select button opens
 * the attribute picker and copies its choice into the fields, and takes a caption from the path
 * only when none was typed. The NameValidator decides which captions count as duplicates.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.CustomFrame;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.mbean.MBeanPaths;
import com.zendeno.session.telemetry.MBeanTelemetryLine;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class LineEditDialog extends ConfigurableDialog {

    /**
     * Component names assigned to the fields and the button in setupComponents.
     */
    public static final String LINE_NAME = "lineName";
    public static final String OBJECT_NAME = "objectName";
    public static final String ATTRIBUTE_NAME = "attributeName";
    public static final String SELECT_BUTTON = "selectButton";

    private TextInputField lineNameField;
    private TextInputField objectNameField;
    private TextInputField attributeField;
    private JButton selectButton;
    /**
     * Passed to the attribute picker as its view context.
     */
    private ViewContext owner;
    /**
     * Used by doOk to reject captions that clash.
     */
    private NameValidator lines;
    /**
     * The line being edited; doOk writes into it, so populate must run before OK can be pressed.
     */
    private MBeanTelemetryLine line;


    /**
     * Any owner that is not a CustomDialog is cast to CustomFrame.
     */
    public static LineEditDialog create(Window owner, ViewContext frontend, NameValidator lines) {
        return owner instanceof CustomDialog ? new LineEditDialog((CustomDialog) owner, frontend, lines) : new LineEditDialog((CustomFrame) owner, frontend, lines);
    }

    private LineEditDialog(CustomDialog owner, ViewContext frontend, NameValidator lines) {
        super(owner);
        init(frontend, lines);
    }

    private LineEditDialog(CustomFrame owner, ViewContext frontend, NameValidator lines) {
        super(owner);
        init(frontend, lines);
    }

    private void init(ViewContext frontend, NameValidator lines) {
        this.owner = frontend;
        this.lines = lines;
        setupDialog();
    }

    /**
     * Called by showAndCheck; it needs the fields that setupComponents has already created.
     */
    public void populate(MBeanTelemetryLine line) {
        this.line = line;
        lineNameField.setText(line.getName());
        objectNameField.setText(line.getObjectName());
        attributeField.setText(line.getAttributePath());
    }

    @Override
    protected String getHelpId() {
        return CustomTelemetriesDialog.CUSTOM_TELEMETRY_HELP;
    }

    @Override
    protected String getTitleText() {
        return "Edit MBean Line";
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        lineNameField = new TextInputField();
        lineNameField.setName(LINE_NAME);
        objectNameField = new TextInputField();
        objectNameField.setName(OBJECT_NAME);
        attributeField = new TextInputField();
        attributeField.setName(ATTRIBUTE_NAME);
        selectButton = new JButton("Select", CommonIcons.SELECT);
        selectButton.setMnemonic('S');
        selectButton.setName(SELECT_BUTTON);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onSelectAttribute();
            }
        });
    }

    @Override
    protected JComponent createMainPanel() {
        // Three columns: the labels, a growing field column, and the Select button.
        JPanel panel = new JPanel(new MigLayout("insets 0", "[][grow][]"));
        panel.add(new JLabel("Line caption:"));
        panel.add(lineNameField, "growx, spanx, wrap para");
        panel.add(new JLabel("MBean object name:"));
        panel.add(objectNameField, "growx");
        // The Select button spans the object name row and the path row, because the picker fills
        // both.
        panel.add(selectButton, "spany 2, grow, wrap");
        panel.add(new JLabel("Path to the value:"));
        panel.add(attributeField, "growx, wrap");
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

    private void onSelectAttribute() {
        // A temporary line receives the picker's result; only its values are copied into the
        // fields, so the edited line changes only when OK is pressed.
        MBeanTelemetryLine line = new MBeanTelemetryLine();
        // The picker is cached per component, so using selectButton as the key reopens the same
        // picker dialog each time.
        if (AttributePickerDialog.fillSelection(line, owner, selectButton)) {
            objectNameField.setText(line.getObjectName());
            attributeField.setText(line.getAttributePath());
            // A caption the user has typed is kept; a blank or whitespace-only caption is replaced
            // by one derived from the path.
            if (lineNameField.getText().trim().isEmpty()) {
                lineNameField.setText(MBeanPaths.toCaption(line.getAttributePath()));
            }
        }
    }

    @Override
    protected void doOk() {
        // The checks stop at the first field that fails, move focus to that field and keep the
        // dialog open.
        String lineName = lineNameField.getText().trim();
        if (lineName.isEmpty()) {
            FrontendUi.showMessage(this, "Please enter a line caption", null, JOptionPane.WARNING_MESSAGE);
            lineNameField.requestFocus();
            return;
        }
        // The trimmed caption is checked; TelemetryNameResolver.NO_CHECKS never reports a clash.
        if (lines.isDuplicate(lineName)) {
            FrontendUi.showMessage(this, "Name already exists", "A telemetry line with that name already exists. Please choose a different name.", JOptionPane.WARNING_MESSAGE);
            lineNameField.requestFocus();
            return;
        }
        if (objectNameField.getText().isEmpty()) {
            FrontendUi.showMessage(this, "Please enter an MBean object name", null, JOptionPane.WARNING_MESSAGE);
            objectNameField.requestFocus();
            return;
        }
        if (attributeField.getText().isEmpty()) {
            FrontendUi.showMessage(this, "Please enter a path to the numeric value", null, JOptionPane.WARNING_MESSAGE);
            attributeField.requestFocus();
            return;
        }
        // Values are stored trimmed, and only after every check has passed, so a rejected OK
        // leaves the line unchanged.
        line.setName(lineName);
        line.setObjectName(objectNameField.getText().trim());
        line.setAttributePath(attributeField.getText().trim());
        super.doOk();
    }

    public boolean showAndCheck(MBeanTelemetryLine line) {
        populate(line);
        setVisible(true);
        // True when the dialog was confirmed, in which case the line has been updated.
        return !isCanceled();
    }
}
