package com.zendeno.integrations.idea.util;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.base.ProfilerService;

import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * The button beside the profiling settings: lets the user pick the command that starts the profiler's GUI.
 */
public class ProfilerActions {

    public static void showDialog(Project project, JComponent parent) {
        // Only files can be chosen, not directories.
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // A canceled dialog leaves the stored executable as it was; a chosen path is stored
        // unchecked.
        if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            ProfilerService.getInstance().setZendenoExecutable(chooser.getSelectedFile().getPath());
        }
    }
}
