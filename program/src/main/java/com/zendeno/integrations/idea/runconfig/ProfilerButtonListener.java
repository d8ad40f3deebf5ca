/*
 * Handles clicks on the editor's button: each click calls ProfilerActions.showDialog with the
 * stored project and the editor's panel.
 */
package com.zendeno.integrations.idea.runconfig;

import com.intellij.openapi.project.Project;
import com.zendeno.integrations.idea.util.ProfilerActions;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfilerButtonListener implements ActionListener {
    final Project samurai;
    final RunConfigurationEditor concentrate;

    ProfilerButtonListener(RunConfigurationEditor runconfigurationeditor, Project project)
    {
        concentrate = runconfigurationeditor;
        samurai = project;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // getPanel reads the editor's private panel field when the click happens.
        ProfilerActions.showDialog(samurai, RunConfigurationEditor.getPanel(concentrate));
    }
}
