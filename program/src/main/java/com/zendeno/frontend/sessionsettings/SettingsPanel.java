package com.zendeno.frontend.sessionsettings;

import com.zendeno.frontend.config.sessionsettings.ErrorReporter;
import com.zendeno.session.AppContext;
import com.zendeno.session.SessionConfig;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel of a session's settings. It builds itself when made (createComponents, layoutComponents,
 * addListeners), shows a session's settings (loadSettings) and writes them back (saveSettings)
 * once validateInput has passed. Where it chooses the session's JRE (isJvmSelectionEnabled), the
 * JRE selector loads and saves the session's JVM configuration.
 */
public abstract class SettingsPanel extends JPanel implements ActionListener, ErrorReporter {
    private final SettingsContext context;
    private JreSelector jreSelector;

    protected SettingsPanel(SettingsContext context) {
        this.context = context;
        // These overridable steps run inside this constructor, before any subclass field
        // initializers. Overrides, and isJvmSelectionEnabled, must not depend on subclass fields.
        createComponents();
        layoutComponents();
        addListeners();
    }

    protected void createComponents() {
        // Without JVM selection the selector stays null, and loadSettings and saveSettings skip
        // it.
        if (isJvmSelectionEnabled()) {
            jreSelector = new JreSelector(getParentWindow());
        }
    }

    protected void layoutComponents() {
    }

    protected void addListeners() {
    }

    public void actionPerformed(ActionEvent e) {
    }

    protected boolean isJvmSelectionEnabled() {
        return false;
    }

    public JreSelector getJreSelector() {
        return jreSelector;
    }

    public void loadSettings(SessionConfig s) {
        if (jreSelector != null) {
            // Refreshes the list first, so the session's JDK can be found among the current
            // general settings.
            jreSelector.reset();
            jreSelector.setSelectedJdk(AppContext.getInstance().getGeneralSettings().findJdk(s.getJvmConfigurationId()));
        }
    }

    /**
     * @param validationSucceeded whether validateInput passed
     * @return false if the settings could not be written
     */
    public boolean saveSettings(SessionConfig s, boolean validationSucceeded) {
        // With nothing selected, the session keeps its previous JVM configuration ID.
        if (jreSelector != null && jreSelector.getSelectedJre() != null) {
            s.setJvmConfigurationId(jreSelector.getSelectedJre().getId());
        }
        return true;
    }

    public boolean validateInput() {
        return true;
    }

    /** Tells of invalid input over the panel and focuses the component to correct. */
    public void showValidationError(String message, JComponent component) {
        JOptionPane.showMessageDialog(this, message, "Invalid settings", JOptionPane.ERROR_MESSAGE);
        component.requestFocusInWindow();
    }

    /** The panel's parts (the remote address, the SSH tunnel) report their invalid input here. */
    public void showError(String message, JComponent component) {
        // Reported the same way as the panel's own validation errors.
        showValidationError(message, component);
    }

    public Window getParentWindow() {
        return context.getParentWindow();
    }

    /** The dialog that shows the panel: its session, itself and the window it was opened from. */
    public SettingsContext getConfigHolder() {
        return context;
    }

    /** A row of the field and its button, the button as high as the field. */
    protected JComponent createFieldWithButton(JTextField field, JButton button) {
        JPanel panel = new JPanel(new BorderLayout());
        Dimension size = button.getPreferredSize();
        // The button keeps its preferred width but takes the field's height.
        size.height = field.getPreferredSize().height;
        button.setPreferredSize(size);
        panel.add(field, BorderLayout.CENTER);
        panel.add(button, BorderLayout.EAST);
        return panel;
    }
}
