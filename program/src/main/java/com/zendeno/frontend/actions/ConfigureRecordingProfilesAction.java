/*
 * Opens the recording profiles dialog for a profiling window. The dialog is created on first use,
 * and the same instance is shown on every later click, so its state persists between openings.
 */
package com.zendeno.frontend.actions;

import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.recordingprofiles.RecordingProfilesDialog;

import java.awt.event.ActionEvent;

public class ConfigureRecordingProfilesAction extends BaseAction {
    private FrontendWindow session;
    private RecordingProfilesDialog dialog;

    public ConfigureRecordingProfilesAction(FrontendWindow session) {
        this.session=session;
        putValue(NAME, "Configure Recording Profiles");
        // Unlike several sibling actions, this one is left enabled after construction.
        putValue(SMALL_ICON, CommonIcons.configureIcon);
    }

    public void actionPerformed(ActionEvent e) {
        if (dialog==null) dialog=new RecordingProfilesDialog(session);
        dialog.setVisible(true);
    }
}
