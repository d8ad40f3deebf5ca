package com.zendeno.frontend.config.probes.custom;

import com.zendeno.frontend.probes.CustomProbeDialog;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * The custom probe dialog's first tab: the probe's name and description, written to the probe as
 * they are typed.
 */
public class GeneralTab extends CustomProbeTab {
    public static final String TAB_NAME = "General";

    private JTextField nameField;
    private JTextField descriptionField;
    /**
     * True while refresh fills the fields, so the listeners don't write the probe's own values
     * back into it.
     */
    private boolean refreshing;

    public GeneralTab(CustomProbeDialog dialog) {
        super(dialog, TAB_NAME);
    }

    @Override
    protected JComponent createContent() {
        nameField = new JTextField();
        descriptionField = new JTextField();
        nameField.getDocument().addDocumentListener(new FieldListener() {
            @Override
            void changed() {
                getProbe().setName(nameField.getText());
            }
        });
        descriptionField.getDocument().addDocumentListener(new FieldListener() {
            @Override
            void changed() {
                getProbe().setDescription(descriptionField.getText());
            }
        });
        JPanel panel = new JPanel(new MigLayout("wrap", "[][grow, fill]", "[][]"));
        panel.add(new JLabel("Name:"));
        panel.add(nameField);
        panel.add(new JLabel("Description:"));
        panel.add(descriptionField);
        // Fills the fields after the listeners are added. The refreshing flag is set meanwhile, so
        // the probe is not written back.
        refresh();
        return panel;
    }

    @Override
    public void refresh() {
        // Before createContent there are no fields, and without a probe there is nothing to show.
        if (nameField == null || getProbe() == null) {
            return;
        }
        refreshing = true;
        try {
            nameField.setText(getProbe().getName());
            descriptionField.setText(getProbe().getDescription());
        } finally {
            refreshing = false;
        }
    }

    private abstract class FieldListener implements DocumentListener {
        abstract void changed();

        private void update() {
            // Each edit writes the field's whole text. A typed change may fire more than one event
            // (setText fires a remove and an insert), and each writes again.
            if (!refreshing && getProbe() != null) {
                changed();
            }
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            update();
        }
    }
}
