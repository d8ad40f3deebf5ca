package com.zendeno.frontend.sessionsettings;

import com.zendeno.config.jvm.JdkInstall;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Chooses one of the JREs of the general settings (in the dialog or window given as its owner).
 */
public class JreSelector extends JPanel {
    private final JvmConfigComboBox comboBox = new JvmConfigComboBox();

    public JreSelector(Window owner) {
        super(new BorderLayout());
        add(comboBox, BorderLayout.CENTER);
        // Fills the list once when the selector is made.
        reset();
    }

    /** Lists the JREs of the general settings again, keeping the selection where it still exists. */
    public void reset() {
        // Call again before selecting, so that changes to the general settings show up.
        comboBox.refresh();
    }

    public JdkInstall getSelectedJdk() {
        return comboBox.getSelectedEntry();
    }

    public JdkInstall getSelectedJre() {
        // Returns the same entry as getSelectedJdk.
        return getSelectedJdk();
    }

    public void setSelectedJdk(JdkInstall jdk) {
        comboBox.setSelectedEntry(jdk);
    }

    /** The component to focus when no JRE is selected. */
    public JComponent getSelectorComponent() {
        return comboBox;
    }
}
