package com.zendeno.frontend.views.memory.histogram;

import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.j.TraceAware;
import com.zendeno.frontend.settings2.AllObjectsViewSettings;
import com.zendeno.frontend.settings2.SettingsView;

/**
 * The live memory view's All Objects section. The session asks it before it requests all objects
 * ("allObjects"); new data show its contents again.
 */
public class HistogramPanel extends FilterSection<FrontendWindow> implements TraceAware {
    private AllObjectsViewSettings settingsView;

    public HistogramPanel(LiveMemoryView view) {
        super(view);
        setViewTitle("All Objects");
    }

    /** The section's settings: the memory views' size scale, size levels and sorting of differences. */
    @Override
    public SettingsView getStatusProvider() {
        // Made on the first request and reused after that.
        if (settingsView == null) {
            settingsView = new AllObjectsViewSettings(getWindow());
        }
        return settingsView;
    }

    @Override
    public boolean isVisibleFor(String key) {
        // Only the "allObjects" request, and only while the section is on screen. A null key
        // throws.
        return key.equals("allObjects") && isShowing();
    }

    /** The data of a profile were loaded: the section shows its contents again. */
    public void onProfileData(SnapshotInfo info) {
        updateContents();
    }

    /** New data arrived while the session runs: the section shows its contents again. */
    public void updateData(SnapshotInfo info) {
        // Live data and loaded profiles take the same path.
        updateContents();
    }
}
