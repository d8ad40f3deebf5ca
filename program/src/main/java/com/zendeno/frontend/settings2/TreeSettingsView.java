package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings.analysis.AnalysisSettingsView;
import com.zendeno.session.settings.ViewSettings;

/**
 * A settings dialog of a tree view whose controls load from and save to its settings model through
 * the dialog's own hooks ({@link #loadControls()}, {@link #saveControls()}).
 */
@SuppressWarnings("serial")
public abstract class TreeSettingsView extends AnalysisSettingsView {

    /**
     * In this class only the setter changes it.
     */
    private boolean reloadRequired;

    protected TreeSettingsView(FrontendWindow window) {
        super(window);
    }

    /** Whether the view has to fetch its data again after the settings were saved. */
    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void setReloadRequired(boolean reloadRequired) {
        this.reloadRequired = reloadRequired;
    }

    /** The settings the dialog edits. */
    public abstract ViewSettings getModel();

    @Override
    public ViewSettings prepareShow() {
        // The same model the controls load from and save to.
        return getModel();
    }

    @Override
    protected void loadSettings() {
        loadControls();
    }

    @Override
    protected boolean isValidToSave() {
        // A false result from saveControls reports the save as invalid.
        return saveControls();
    }
}
