package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.util.ProfilerActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Opens the profiler's dialog for the project over the editor's panel.
 */
class BrowseButtonListener implements ActionListener {
    final Project project;
    final ConfigEditor editor;

    BrowseButtonListener(ConfigEditor editor, Project project) {
        this.editor = editor;
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ProfilerActions.showDialog(this.project, ConfigEditor.panelOf(this.editor));
    }
}
