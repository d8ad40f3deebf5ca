package com.zendeno.frontend.heapwalker;

import com.zendeno.core.snapshot.ObjectStats;
import com.zendeno.session.settings.ReferenceViewSettings;

/**
 * What the views of the heap walker read of its settings: the session's reference view settings
 * (sizes, GC roots), whether the analysis answers references, and how many objects the current
 * set holds, up to which the reference tree loads its pages.
 */
public class HeapWalkerViewSettings {

    private final HeapWalkerView view;

    public HeapWalkerViewSettings(HeapWalkerView view) {
        this.view = view;
    }

    public ReferenceViewSettings getReferenceDisplay() {
        // The settings are read on every call, so changes in the session configuration show
        // without rebuilding this object.
        return view.getSession().getSessionConfig().getReferenceViewSettings();
    }

    /** The display settings of the views are these settings; they hold the reference settings. */
    public HeapWalkerViewSettings getDisplaySettings() {
        // Returns this same object, which holds the reference settings.
        return this;
    }

    /** The settings the heap walker's object trees (the biggest objects) are shown with: the reference view settings. */
    public ReferenceViewSettings getTreeSettings() {
        // This is the same object getReferenceSettings returns.
        return getReferenceDisplay();
    }

    public ReferenceViewSettings getReferenceSettings() {
        return getReferenceDisplay();
    }

    /** The analysis settings are these settings: the analysis answers while a set is shown. */
    public HeapWalkerViewSettings getAnalysisSettings() {
        return this;
    }

    public boolean isEnabled() {
        // Enabled only while a set is shown.
        return view.getCurrentSet() != null;
    }

    /** The number of instances of the current set, none while no set is shown. */
    public int getTotal() {
        ObjectStats set = view.getCurrentSet();
        // Without a current set the total is 0.
        return set != null ? set.getInstanceCount() : 0;
    }
}
