package com.intellij.openapi.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Stand-in for the IntelliJ platform (the host program of the IDE plugin, not served):
// a text field with a button that fills it from a file chooser.
public class TextFieldWithBrowseButton extends JPanel {
    private final JTextField textField = new JTextField();
    private final JButton button = new JButton("...");

    public TextFieldWithBrowseButton() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    /**
     * A Swing file chooser stands in for IntelliJ's own; the project argument is ignored.
     */
    public void addBrowseFolderListener(String title, String description, Project project,
                                        FileChooserDescriptor descriptor) {
        button.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(getText());
            chooser.setDialogTitle(title);
            chooser.setToolTipText(description);
            chooser.setFileSelectionMode(!descriptor.isChooseFolders() ? JFileChooser.FILES_ONLY
                    : descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setText(chooser.getSelectedFile().getPath());
            }
        });
    }

    public String getText() {
        return textField.getText();
    }

    public void setText(String text) {
        textField.setText(text);
    }
}
