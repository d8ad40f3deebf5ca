package com.zendeno.frontend.actions;

import com.welneria.framework.gui.DropDownAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.session.AppContext;
import com.zendeno.session.config.RecordingProfile;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Starts recordings by a recording profile: its menu (in the tool bar a drop-down, in the
 * "Profiling" menu a submenu) lists the saved recording profiles, each switching on the recordings
 * it names, then saves the current recordings as a profile and opens the profiles' dialog. The
 * menu is built again when the profiles change.
 */
@SuppressWarnings("serial")
public class ResetAction extends DropDownAction {
    private final FrontendWindow window;

    public ResetAction(FrontendWindow window) {
        this.window = window;
        putValue(NAME, "Start Recordings");
        putValue(SMALL_ICON, FrontendUi.loadImage("start_recordings_16.png"));
        putValue(SHORT_DESCRIPTION, "Start recording with a recording profile");
        // Disabled until something outside this class enables it.
        setEnabled(false);
    }

    /** The menu of the profiles, as the "Profiling" menu shows it. */
    public JMenuItem getMenuItem() {
        // This is the same menu object that update rebuilds, so the submenu follows profile
        // changes.
        return getMenu();
    }

    /** Builds the menu again from the saved profiles. */
    public void update() {
        JMenu menu = getMenu();
        // Clearing first keeps a rebuild from appending a second copy of every entry.
        menu.removeAll();
        fillMenu(menu);
    }

    /** A profile was added or changed. */
    public void refreshProfiles() {
        update();
    }

    @Override
    protected void fillMenu(JMenu menu) {
        // The saved profiles come first, in the order the settings return them. With no profiles,
        // the menu starts with the separator.
        for (RecordingProfile profile : AppContext.getInstance().getGeneralSettings().getRecordingProfiles()) {
            menu.add(new RecentSessionAction(profile, window));
        }
        menu.addSeparator();
        menu.add(new SaveRecordingsAsProfileAction(window));
        menu.add(new ConfigureRecordingProfilesAction(window));
    }
}
