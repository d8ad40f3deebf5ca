package com.zendeno.frontend.views.memory;

import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.model.ClassInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.settings2.RecordedObjectsSettings;
import com.zendeno.frontend.settings2.SettingsView;

import java.awt.BorderLayout;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The live memory view's Recorded Objects section: how many of the view's live and released
 * classes pass the view's filter.
 */
public class SizesPanel extends FilterSection<FrontendWindow> implements BackgroundListener {
    private final LiveMemoryView view;
    private final JLabel sizesLabel = new JLabel();
    private RecordedObjectsSettings settingsView;

    public SizesPanel(LiveMemoryView view) {
        super(view);
        setViewTitle("Recorded Objects");
        this.view = view;
    }

    /** The section's settings: the memory views' size scale, size levels and sorting of differences. */
    @Override
    public SettingsView getStatusProvider() {
        // Made on the first request and reused after that.
        if (settingsView == null) {
            settingsView = new RecordedObjectsSettings(getWindow());
        }
        return settingsView;
    }

    @Override
    protected void initComponents() {
        sizesLabel.setVerticalAlignment(SwingConstants.TOP);
        getContentPanel().add(sizesLabel, BorderLayout.CENTER);
    }

    /** Shown, the section shows its counts (0 before anything was recorded). */
    @Override
    protected void onActivate() {
        refreshView();
    }

    /** Shows the counts again, from the sets the view holds now. */
    public void refreshView() {
        // The counts are taken on the calling thread, which may be a notification's thread. Only
        // setting the label goes to the event thread, so the label shows the counts as they were
        // at this call.
        final String text = "Live: " + countMatching(view.getLiveObjects()) + ", released: " + countMatching(view.getReleasedObjects());
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                sizesLabel.setText(text);
            }
        });
    }

    private int countMatching(Set<ClassInfo> classes) {
        int count = 0;
        for (ClassInfo classInfo : classes) {
            // A class is matched by its string form. String.valueOf turns a null entry into
            // "null", which is then matched like any other name.
            if (view.matchesFilter(String.valueOf(classInfo))) {
                count++;
            }
        }
        return count;
    }

    @Override
    public void onNotification(ProgressNotification notification) {
        // Any progress notification counts again from the sets the view holds then.
        refreshView();
    }
}
