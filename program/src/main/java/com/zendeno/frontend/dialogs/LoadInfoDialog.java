package com.zendeno.frontend.dialogs;

import com.welneria.framework.gui.ConfigurableDialog;
import com.zendeno.core.snapshot.LoadInfo;
import com.zendeno.frontend.FrontendWindow;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Shown when a session starts: the session's name and, once the agent has reported it, the
 * profiled JVM's Java version, application root and class path. OK goes on with the start,
 * cancel stops it.
 */
@SuppressWarnings("serial")
public class LoadInfoDialog extends ConfigurableDialog {
    private final FrontendWindow window;
    private final JLabel sessionLabel = new JLabel();
    private final JLabel versionLabel = new JLabel();
    private final JLabel rootLabel = new JLabel();
    private final JTextArea classPathArea = new JTextArea(6, 50);
    /**
     * Null until the agent has reported; populate handles both cases.
     */
    private LoadInfo loadInfo;

    public LoadInfoDialog(FrontendWindow window) {
        super(window.getFrame());
        this.window = window;
        classPathArea.setEditable(false);
    }

    /** What the agent reported; null before the profiled JVM has started. */
    public void setLoadInfo(LoadInfo loadInfo) {
        this.loadInfo = loadInfo;
    }

    @Override
    protected String getDialogTitle() {
        return "Session Startup";
    }

    @Override
    protected JComponent getMainComponent() {
        // Labels in the first column, values in a growing second one; the last row, the class
        // path, takes the extra height.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]", "[][][][grow]"));
        panel.add(new JLabel("Session:"));
        panel.add(sessionLabel, "growx");
        panel.add(new JLabel("Java version:"));
        panel.add(versionLabel, "growx");
        panel.add(new JLabel("Application root:"));
        panel.add(rootLabel, "growx");
        panel.add(new JLabel("Class path:"), "top");
        panel.add(new JScrollPane(classPathArea), "grow");
        return panel;
    }

    @Override
    protected void populate() {
        sessionLabel.setText(window.getSessionConfig().getName());
        // Until the agent reports, the version says so and the root and class path stay empty.
        boolean reported = loadInfo != null;
        versionLabel.setText(reported ? loadInfo.getJvmVersion() : "not connected yet");
        // A reported JVM without an application root also shows an empty root.
        rootLabel.setText(reported && loadInfo.getRootPath() != null ? loadInfo.getRootPath() : "");
        // One class path entry per line.
        classPathArea.setText(reported ? String.join("\n", loadInfo.getClassPaths()) : "");
        // Shows the class path from its first entry, not from where setText left the caret.
        classPathArea.setCaretPosition(0);
    }
}
