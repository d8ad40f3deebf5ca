/*
 * A settings panel for sessions that connect to an already running profiling agent. It nests a
 * remote agent panel and adds optional start and stop commands, attach options, a connection
 * timeout in seconds, and a button that opens a lazily created config synchronization dialog.
 * Components are created in createComponents, placed in layoutComponents and wired in
 * addListeners. loadSettings and saveSettings copy each control to and from the session config.
 * The syncRequested flag lets saveSettings store the dialog's options only once the dialog has
 * been opened since the last load.
 */
package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.gui.ConfigurableDialog;
import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.ProceedCancel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.text.TextInputField;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.remote.RemoteSettingsPanel;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.messages.MessageId;
import com.zendeno.session.types.SessionType;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import net.miginfocom.swing.MigLayout;

public class RemoteAttachSettingsPanel
        extends SettingsPanel {
    /**
     * This nested panel hosts the remote agent fields. layoutComponents also adds the command,
     * attach option and timeout rows to it, so it holds most of the visible controls.
     */
    private RemoteSettingsPanel agentPanel;
    private JButton defaultButton;
    private SpinnerNumberModel timeoutModel;
    private JSpinner timeoutSpinner;
    private JCheckBox startCommandCheckBox;
    private JTextField startCommandField;
    private JButton startCommandBrowseButton;
    private JCheckBox stopCommandCheckBox;
    private JTextField stopCommandField;
    private JButton stopCommandBrowseButton;
    private AttachOptionsPanel attachOptionsPanel;
    private JButton syncOptionsButton;
    /**
     * This is the start directory for the file chooser, shared by both browse buttons. It is taken
     * from the parent of the command in whichever field was last browsed while non-empty.
     */
    private File scriptDirectory;
    /**
     * The dialog stays null until the first showSyncDialog call and is reused after that;
     * loadSettings checks for null before refreshing it.
     */
    private ConfigSyncDialog syncDialog;
    /**
     * The flag is set when the sync dialog is shown and cleared by loadSettings; it decides
     * whether saveSettings writes the sync options.
     */
    private boolean syncRequested;

    public RemoteAttachSettingsPanel(SettingsContext context) {
        super(context);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == this.startCommandBrowseButton) {
            this.browseForScript(this.startCommandField);
        } else if (source == this.stopCommandBrowseButton) {
            this.browseForScript(this.stopCommandField);
        } else if (source == this.syncOptionsButton) {
            this.showSyncDialog();
        }
    }

    @Override
    public boolean validateInput() {
        // Checks stop at the first failure, in this order: agent fields, the start command if
        // enabled, the stop command if enabled, then the attach options.
        if (!this.agentPanel.checkInput()) {
            return false;
        }
        // A command that is only whitespace counts as empty, while a disabled command may hold any
        // text, even blank.
        if (this.startCommandCheckBox.isSelected() && this.startCommandField.getText().trim().length() == 0) {
            this.showValidationError("Please enter a start command", this.startCommandField);
            return false;
        }
        if (this.stopCommandCheckBox.isSelected() && this.stopCommandField.getText().trim().length() == 0) {
            this.showValidationError("Please enter a stop command", this.stopCommandField);
            return false;
        }
        return this.attachOptionsPanel.checkOptions();
    }

    @Override
    public boolean saveSettings(SessionConfig s, boolean validationResult) {
        super.saveSettings(s, validationResult);
        this.agentPanel.saveSettings(s);
        s.setTimeout(((Number) this.timeoutModel.getValue()).intValue());
        s.setExecuteStartCommand(this.startCommandCheckBox.isSelected());
        // Command texts are stored untrimmed, and even when their check box is cleared, so the
        // text survives turning the command off.
        s.setStartCommand(this.startCommandField.getText());
        s.setExecuteStopCommand(this.stopCommandCheckBox.isSelected());
        s.setStopCommand(this.stopCommandField.getText());
        // Attach options are written only for REMOTE_ATTACH sessions, although loadSettings reads
        // them for any session type.
        if (s.getSessionType() == SessionType.REMOTE_ATTACH) {
            this.attachOptionsPanel.saveOptions(s);
        }
        // Without a showSyncDialog call since the last load, the config's sync settings are left
        // as they were.
        if (this.syncRequested) {
            this.syncDialog.getSyncPanel().storeTo(s);
        }
        return true;
    }

    @Override
    public void loadSettings(SessionConfig s) {
        super.loadSettings(s);
        this.agentPanel.loadSettings(s);
        this.timeoutModel.setValue(s.getTimeout());
        this.startCommandCheckBox.setSelected(s.isExecuteStartCommand());
        this.startCommandField.setText(s.getStartCommand());
        this.stopCommandCheckBox.setSelected(s.isExecuteStopCommand());
        this.stopCommandField.setText(s.getStopCommand());
        this.attachOptionsPanel.loadOptions(s);
        // Clearing the flag on every load means a dialog opened before this load writes nothing
        // into the new config unless it is opened again.
        this.syncRequested = false;
        // An existing dialog is refreshed from the newly loaded config; a dialog created later
        // loads from the session in showSyncDialog.
        if (this.syncDialog != null) {
            this.syncDialog.getSyncPanel().loadFrom(s);
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        this.startCommandCheckBox = SwingStyles.addColonOnSelect(new JCheckBox("Execute start command"));
        this.startCommandField = SwingStyles.bindToggleVisibility(new TextInputField(), this.startCommandCheckBox);
        this.startCommandBrowseButton = SwingStyles.bindToggleVisibility(DialogUtils.createBrowseButton(), this.startCommandCheckBox);
        this.stopCommandCheckBox = SwingStyles.addColonOnSelect(new JCheckBox("Execute stop command"));
        this.stopCommandField = SwingStyles.bindToggleVisibility(new TextInputField(), this.stopCommandCheckBox);
        this.stopCommandBrowseButton = SwingStyles.bindToggleVisibility(DialogUtils.createBrowseButton(), this.stopCommandCheckBox);
        this.attachOptionsPanel = new AttachOptionsPanel(this);
        this.agentPanel = new RemoteSettingsPanel(this);
        this.defaultButton = new JButton("Default");
        this.timeoutModel = new SpinnerNumberModel();
        // The timeout allows no negative values, steps by 10 and has no upper bound, since no
        // maximum is set; the editor field is four columns wide.
        this.timeoutModel.setMinimum(0);
        this.timeoutModel.setStepSize(10);
        this.timeoutSpinner = new JSpinner(this.timeoutModel);
        ((JSpinner.DefaultEditor) this.timeoutSpinner.getEditor()).getTextField().setColumns(4);
        this.syncOptionsButton = new JButton("Config Synchronization Options");
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        SwingStyles.setTitledBorder(this, "Profiled JVM Settings");
        this.setLayout(new MigLayout("insets 0", "[grow]"));
        HintLabel hint = new HintLabel("The profiling agent must already be running in the profiled JVM. This is usually done by running an <a href=\"wizard\">integration wizard</a> and restarting the JVM. To avoid restarting, please invoke the <tt>jpenable</tt> command line utility on the remote machine.");
        this.add(hint, "spanx");
        // Activating the wizard link first asks for confirmation. It then discards the dialog's
        // changes and closes it, and only afterwards hands the new server integration action to
        // the event thread.
        hint.addHyperlinkListener(new HyperlinkListener() {

            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && FrontendUi.askEnum(RemoteAttachSettingsPanel.this, "Run integration wizard", "Would you like to discard all changes to this session and run an integration wizard?\n\nIntegration wizards can also be invoked by selecting\n\nSession->Integration Wizards->New Server Integration\n\nfrom the main menu.", ProceedCancel.PROCEED, ProceedCancel.CANCEL, 3).isProceed()) {
                    ((ConfigurableDialog) RemoteAttachSettingsPanel.this.getConfigHolder().getOwnerDialog()).discardAndClose();
                    FrontendUi.runOnEventThread(new Runnable() {

                        @Override
                        public void run() {
                            RemoteAttachSettingsPanel.this.getConfigHolder().getMainFrame().getNewServerIntegrationAction().actionPerformed(new ActionEvent(RemoteAttachSettingsPanel.this, 0, null));
                        }
                    });
                }
            }
        });
        this.add(hint, "growx");
        this.add(this.agentPanel, "newline para, growx");
        // These rows are added to agentPanel rather than to this panel, so they are laid out by
        // the agent panel.
        this.agentPanel.add(this.startCommandCheckBox, "newline");
        this.agentPanel.add(this.createFieldWithButton(this.startCommandField, this.startCommandBrowseButton), "growx");
        this.agentPanel.add(this.stopCommandCheckBox, "newline");
        this.agentPanel.add(this.createFieldWithButton(this.stopCommandField, this.stopCommandBrowseButton), "growx");
        this.agentPanel.add(this.attachOptionsPanel.getLabel(), "newline");
        this.agentPanel.add(this.attachOptionsPanel.getEditor(), "growx");
        this.agentPanel.add(new JLabel("Connection timeout:"), "newline");
        this.agentPanel.add(this.timeoutSpinner, "split");
        this.agentPanel.add(new JLabel(" seconds"));
        // gapleft push moves the sync button away from the seconds label toward the end of the
        // row.
        this.agentPanel.add(this.syncOptionsButton, "gapleft push");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        this.defaultButton.addActionListener(this);
        this.startCommandCheckBox.addActionListener(this);
        this.startCommandBrowseButton.addActionListener(this);
        this.stopCommandCheckBox.addActionListener(this);
        this.stopCommandBrowseButton.addActionListener(this);
        this.syncOptionsButton.addActionListener(this);
    }

    private void browseForScript(JTextField field) {
        // An empty field keeps the directory from the previous browse. Example:
        // "/opt/app/start.sh" -run is cut to "/opt/app/start.sh" with its quotes, the quotes
        // become spaces and are trimmed, and the parent /opt/app is used.
        String val = field.getText().trim();
        if (val.length() > 0) {
            // only the executable part before the first space is used as start directory
            if (val.indexOf(32) > -1) {
                val = val.substring(0, val.indexOf(32));
            }
            val = val.replace('\"', ' ').trim();
            this.scriptDirectory = new File(val).getParentFile();
        }
        MultiFileChooser dialog = MultiFileChooser.self().setParent(this.getParentWindow()).setDirectory(this.scriptDirectory).setTitle("Choose script or executable");
        if (dialog.show()) {
            String path = dialog.getSingleFile().getPath();
            // Paths with a space are wrapped in double quotes, so /my dir/run.sh becomes "/my
            // dir/run.sh". The chosen file replaces the whole field, which drops any arguments it
            // held.
            if (path.indexOf(32) > -1) {
                path = "\"" + path + "\"";
            }
            field.setText(path);
        }
    }

    private void showSyncDialog() {
        SettingsContext holder = this.getConfigHolder();
        // Only on first use is the note shown and the dialog created and loaded from the holder's
        // current session; later calls just reopen it with its current state.
        if (this.syncDialog == null) {
            FrontendUi.showMessage(this, "Config synchronization may not be required", "Note: Config synchronization is not required for Oracle 1.6 JVMs or higher\nif you select the \"Startup immediately\" option in the integration wizard\n(corresponding to the \"nowait\" command line option).\n\nIn that case, the profiling settings are transmitted to the profiled JVM\nwhen you connect with the ZendeNo GUI.", 1, MessageId.CONFIG_SYNC_WARNING);
            this.syncDialog = new ConfigSyncDialog(this.getParentWindow());
            this.syncDialog.getSyncPanel().loadFrom(holder.getSession());
        }
        this.syncDialog.setVisible(true);
        // The flag is set once the dialog has been shown, whatever the user did in it, so the next
        // saveSettings stores its options.
        this.syncRequested = true;
    }

}
