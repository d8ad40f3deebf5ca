/*
 * Opens the profiler dialog when the listener fires, passing the stored project and the panel of
 * the settings editor it was built with.
 */
package com.zendeno.integrations.idea.settings;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.util.ProfilerActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BrowseButtonListener implements ActionListener {
    final Project project;
    final ProfilerSettingsEditor editor;

    BrowseButtonListener(ProfilerSettingsEditor editor, Project project) {
        this.editor = editor;
        this.project = project;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // The panel is looked up on each click rather than stored at construction.
        ProfilerActions.showDialog(this.project, ProfilerSettingsEditor.getPanel(this.editor));
    }
}
