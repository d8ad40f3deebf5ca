package com.zendeno.frontend.views.heapwalker.sets.inspection.impl;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.inspection.model.InspectionType;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The inspection of the instances of the classes derived from a base class or implementing an
 * interface, entered by its fully qualified name.
 */
public class DerivedInstances extends InspectionImpl {

    /**
     * Made once per inspection, so every layoutOptions call adds this same field with its typed
     * text.
     */
    private final JTextField classField = new JTextField(30);

    public DerivedInstances(InspectionType inspectionType, HeapWalkerView heapWalker) {
        super(inspectionType, heapWalker);
        // All three kinds of document change call onSelectionChanged, so the inspection reacts to
        // each edit of the name.
        classField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                onSelectionChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onSelectionChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onSelectionChanged();
            }
        });
    }

    /** The fully qualified name of the base class or interface. */
    public String getBaseClassName() {
        // Trimmed, so a name of only blanks counts as empty and surrounding spaces never reach the
        // options.
        return classField.getText().trim();
    }

    @Override
    protected void layoutOptions(JPanel panel) {
        panel.add(new JLabel("Base class or interface:"), "split");
        panel.add(classField, "growx");
    }

    @Override
    protected void addOptions(List<FilterParam> options) {
        options.add(new FilterParam("Base class or interface", "baseClass", getBaseClassName(),
                "The fully qualified name of the class or interface whose derived instances are selected."));
    }

    @Override
    public boolean isInputValid() {
        // An empty name stops here with a warning and moves the focus to the field. The base
        // checks run only once a name is present.
        if (getBaseClassName().isEmpty()) {
            classField.requestFocus();
            FrontendUi.showMessage(this, "Please enter a base class or interface.", null, JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return super.isInputValid();
    }
}
