/*
 * A settings panel with three check boxes that choose which kinds of local JVMs the attach
 * selection dialog lists: not profiled, profiled and busy. The boxes exist only after
 * createComponents has run, so loadSettings, saveSettings and layoutComponents depend on it
 * running first. loadSettings and saveSettings map each box to one flag of the session config.
 * validateInput rejects the one state where all three are cleared.
 */
package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.session.SessionConfig;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

public class LocalAttachSettingsPanel
        extends SettingsPanel {
    private JCheckBox notProfiledBox;
    private JCheckBox profiledBox;
    private JCheckBox busyBox;

    public LocalAttachSettingsPanel(SettingsContext context) {
        super(context);
    }

    @Override
    public void loadSettings(SessionConfig s) {
        super.loadSettings(s);
        this.notProfiledBox.setSelected(s.isShowUnprofiledJvms());
        this.profiledBox.setSelected(s.isShowProfiledJvms());
        this.busyBox.setSelected(s.isShowBusyJvms());
    }

    @Override
    public boolean saveSettings(SessionConfig s, boolean ignored) {
        s.setShowUnprofiledJvms(this.notProfiledBox.isSelected());
        s.setShowProfiledJvms(this.profiledBox.isSelected());
        s.setShowBusyJvms(this.busyBox.isSelected());
        return true;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        this.notProfiledBox = new JCheckBox("Not profiled");
        this.profiledBox = new JCheckBox("Profiled");
        this.busyBox = new JCheckBox("Busy and cannot be attached to");
    }

    @Override
    public boolean validateInput() {
        // Only the all-cleared case fails, because the dialog would then show no JVM at all. The
        // error is reported against the first box.
        if (!this.notProfiledBox.isSelected() && !this.profiledBox.isSelected() && !this.busyBox.isSelected()) {
            this.showValidationError("Please select at least one type of JVMs to show in the selection dialog.", this.notProfiledBox);
            return false;
        }
        return true;
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        SwingStyles.setTitledBorder(this, "Local Attach Settings");
        // With wrap and two columns, the label sits beside the first box. "skip" leaves the label
        // column empty, so the other two boxes line up under the first.
        this.setLayout(new MigLayout("insets 0, wrap", "[][grow]", "[]para[][]"));
        this.add(new HintLabel("When you start this session, a list of locally started JVMs is shown. The profiling agent will be loaded in the selected JVM if necessary. If a JVM is not listed, because it was started as a different user,  please invoke the <tt>jpenable</tt> command line utility."), "spanx, growx");
        this.add(new JLabel("Show JVMs that are: "));
        this.add(this.notProfiledBox);
        this.add(this.profiledBox, "skip");
        this.add(this.busyBox, "skip");
    }
}
