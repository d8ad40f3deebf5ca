package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.CallNodeSettings;

/**
 * The settings dialog of a CPU tree view (call tree, hot spots): the dialog of {@link CpuSettingsView}
 * for the tree's settings; a call tree also offers the threshold under which nodes are hidden.
 */
@SuppressWarnings("serial")
public abstract class AbstractTreeViewSettings extends CpuSettingsView {

    protected AbstractTreeViewSettings(FrontendWindow window) {
        super(window);
    }

    /** The settings of the tree that the dialog edits. */
    protected abstract CallNodeSettings getTreeSettings();

    /** Whether the tree is a call tree. */
    protected boolean supportsCallTree() {
        return false;
    }

    /** Whether the view filters its nodes by time (the threshold). */
    protected boolean supportsTimeFilter() {
        return false;
    }

    /** The settings edited: those of the tree, unless a subclass names others. */
    @Override
    protected CallNodeSettings getCallNodeSettings() {
        // Goes through getHotSpotData, so overriding either that or getTreeSettings changes the
        // settings edited.
        return getHotSpotData();
    }

    protected CallNodeSettings getHotSpotData() {
        return getTreeSettings();
    }

    @Override
    protected boolean isSelfTimeShown() {
        // Tree views always show the self time controls.
        return true;
    }

    @Override
    protected boolean isThresholdShown() {
        // The threshold controls show only where the subclass enables the time filter.
        return supportsTimeFilter();
    }
}
