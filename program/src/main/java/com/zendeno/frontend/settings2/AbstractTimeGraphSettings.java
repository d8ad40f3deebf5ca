package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.config.views.options.GridLines;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.model.view.options.BookmarkMode;
import com.zendeno.session.settings.ViewSettings;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The settings dialog of a graph over time: its grid lines, how bookmarks show and whether the graph
 * is scaled to fit the view.
 */
@SuppressWarnings("serial")
public abstract class AbstractTimeGraphSettings<F extends DialogHost> extends SettingsView<F> {
    private RadioSelector<GridLines> gridLines;
    private RadioSelector<BookmarkMode> bookmarks;
    private JCheckBox scaleToFit;

    protected AbstractTimeGraphSettings(F window) {
        super(window);
    }

    /** The settings of the time axis that the dialog edits. */
    protected abstract TimeSettings getTimelineSettings();

    /**
     * Hook for the edited settings; show, load and save all go through it, so overriding it
     * retargets all three.
     */
    protected TimeSettings getGraphSettings() {
        return getTimelineSettings();
    }

    @Override
    public ViewSettings prepareShow() {
        return getGraphSettings();
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // Each selector offers every value of its enum.
        gridLines = new RadioSelector<GridLines>(GridLines.values());
        bookmarks = new RadioSelector<BookmarkMode>(BookmarkMode.values());
        scaleToFit = new JCheckBox("Scale to fit the window");
    }

    @Override
    protected void addSettings(JPanel panel) {
        super.addSettings(panel);
        panel.add(createHorizontalRow("Grid lines", gridLines), "growx");
        panel.add(createHorizontalRow("Bookmarks", bookmarks), "growx");
        panel.add(scaleToFit);
    }

    @Override
    protected void loadSettings() {
        TimeSettings settings = getGraphSettings();
        gridLines.setSelected(settings.getGridMode());
        bookmarks.setSelected(settings.getBookmarkMode());
        scaleToFit.setSelected(settings.isScaleToFit());
    }

    /** Loads the controls; a dialog that shows this one's content calls it. */
    @Override
    public void populate() {
        super.populate();
        // Runs after super.populate, so the base controls are filled first.
        loadSettings();
    }

    /** Saves the controls; false if they were not valid. */
    @Override
    public boolean apply() {
        // Short-circuits: the controls are written into the settings only when super.apply
        // succeeds.
        return super.apply() && isValidToSave();
    }

    @Override
    protected boolean isValidToSave() {
        // Writes the controls into the settings and never reports invalid input.
        TimeSettings settings = getGraphSettings();
        settings.setGridMode(gridLines.getSelected());
        settings.setBookmarkMode(bookmarks.getSelected());
        settings.setScaleToFit(scaleToFit.isSelected());
        return true;
    }
}
