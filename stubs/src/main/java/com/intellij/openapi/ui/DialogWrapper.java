package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a modal dialog around a plugin's panel, with OK and Cancel.
public abstract class DialogWrapper {
    private JDialog dialog;
    private String title;
    private boolean ok;

    /**
     * Ignores both arguments; IntelliJ parents the dialog to the project's window, here it has
     * none.
     */
    protected DialogWrapper(Project project, boolean canBeParent) {
    }

    protected abstract JComponent createCenterPanel();

    protected void init() {
        dialog = new JDialog((Frame) null, title, true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> close(true));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> close(false));
        buttons.add(okButton);
        buttons.add(cancelButton);
        dialog.getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
    }

    private void close(boolean isOk) {
        ok = isOk;
        dialog.dispose();
    }

    public void setTitle(String aTitle) {
        title = aTitle;
        if (dialog != null) {
            dialog.setTitle(aTitle);
        }
    }

    public void show() {
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public boolean isOK() {
        return ok;
    }
}
