/*
 * Abstract filter editor for string values. It has a match-mode box (contains, starts with, ends
 * with, equals or regular expression), a text editor, an ignore-case check box and a message
 * label. buildFilter turns their state into a string filter. layoutComponents adds the five
 * components in a fixed order through addComponent. The label text and the constraints come from
 * overridable hooks, so subclasses can adjust the placement. The message label shows a note only
 * while the session is in snapshot mode.
 */
package com.zendeno.frontend.references.filter;

import com.welneria.framework.gui.TypedComboBox;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.session.filters.MatchMode;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.FilterException;
import com.zendeno.frontend.views.heapwalker.objects.references.filter.editors.StringFilterEditor;

import java.util.EnumSet;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public abstract class StringFilterPanel extends FilterPanel {
    private static final EnumSet<MatchMode> operators = EnumSet.of(MatchMode.CONTAINS, MatchMode.STARTS_WITH, MatchMode.ENDS_WITH, MatchMode.EQUALS, MatchMode.REGEXP);
    private TypedComboBox<MatchMode> operatorBox;
    private StringFilterEditor textInput;
    private JCheckBox ignoreCaseBox;
    private JLabel messageLabel;

    public StringFilterPanel(FilterOwner owner) {
        // Components are created inside the super constructor. This class's fields have no
        // initializers, so the values assigned there are not overwritten once the super
        // constructor returns.
        super(owner, true);
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        operatorBox = new TypedComboBox<MatchMode>(operators);
        textInput = new StringFilterEditor();
        // Pressing Enter in the text editor confirms the filter through the owner.
        addCommitAction(textInput.getComponent());

        ignoreCaseBox = new JCheckBox("Ignore case");
        // Gives the check box the keyboard mnemonic I.
        ignoreCaseBox.setMnemonic('i');

        messageLabel = new JLabel();
    }

    /**
     * Four column slots with the third growing, matching the label, operator box, text editor and
     * check box.
     */
    protected String getLayoutConstraints() {
        return "[][][grow][]";
    }

    @Override
    public void onSnapshotState(SessionController session) {
        // In snapshot mode the note is shown; otherwise its text is cleared and the label is
        // hidden.
        if (session.isSnapshotMode()) {
            messageLabel.setText("Note: In snapshots, this will only select objects of type java.lang.String");
            messageLabel.setVisible(true);
        }
        else {
            messageLabel.setText("");
            messageLabel.setVisible(false);
        }
    }

    protected void layoutComponents() {
        // A space is appended to the label text to separate it from the operator box.
        addComponent(new JLabel(getLabelText() + " "), getFieldConstraints());
        addComponent(operatorBox, "");
        addComponent(textInput.getComponent(), "growx");
        addComponent(ignoreCaseBox, "");
        // By default the message label spans the remaining columns of its row.
        addComponent(messageLabel, getTrailingConstraints());
    }

    protected String getTrailingConstraints() {
        return "spanx";
    }

    protected String getLabelText() {
        return "String value";
    }

    protected String getFieldConstraints() {
        return "";
    }

    protected void addComponent(JComponent component, String constraints) {
        add(component, constraints);
    }

    @Override
    public void requestFocusOnInput() {
        textInput.getComponent().requestFocus();
    }

    @Override
    public void validateInput() throws FilterException {
        textInput.validateValue();
    }

    @Override
    public FilterFactory buildFilter(int snapshotId, List<NamedReference> objects) {
        // The editor's value is cast to String, and the match mode and ignore-case state are
        // passed as currently selected.
        return FilterFactory.createStringFilter(snapshotId, objects, operatorBox.getSelectedValue(), (String)textInput.getValue(), ignoreCaseBox.isSelected());
    }
}
