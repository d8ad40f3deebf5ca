/*
 * A class chooser panel for picking a session's main class. It reuses one search state across
 * calls to selectMainClass and stores its chooser settings under a fixed key. It refuses to go on
 * when the class list is empty.
 */
package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.classes.ClassChooserPanel;
import com.welneria.framework.classes.ClassEntry;
import com.welneria.framework.classes.ClassSearchContext;
import com.welneria.framework.classes.ClassSearchState;
import com.welneria.framework.gui.CustomDialog;
import com.zendeno.frontend.FrontendUi;

public class MainClassSettingsPanel
        extends ClassChooserPanel {
    private static final String SESSION_KEY = "zendeno.sessions.application.local";
    private ClassSearchState mainClassModel = new ClassSearchState();

    public MainClassSettingsPanel(CustomDialog parent) {
        super(parent);
    }

    @Override
    protected String getSettingsKey() {
        return SESSION_KEY;
    }

    public ClassEntry selectMainClass(ClassSearchContext mcType) {
        return showSelectionDialog(mcType, this.mainClassModel, "Select Main Class", "Classes with a Main Method:", true);
    }

    @Override
    protected boolean validateMainClassPresent() {
        // With an empty class list, the user gets a message and the check fails; a single entry is
        // enough to pass.
        if (this.getClassListModel().getSize() == 0) {
            FrontendUi.showMessage(this.getDialogOwner(), "No public main class could be found in your classpath.", null, 2);
            return false;
        }
        return true;
    }

}
