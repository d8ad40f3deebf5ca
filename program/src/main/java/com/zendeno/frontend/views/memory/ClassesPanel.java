package com.zendeno.frontend.views.memory;

import com.zendeno.core.comm.event.BackgroundListener;
import com.zendeno.core.comm.event.ProgressNotification;
import com.zendeno.core.model.ClassInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.j.LiveMemoryView;
import com.zendeno.frontend.settings2.ClassTrackerSettings;
import com.zendeno.frontend.settings2.SettingsView;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The live memory view's Class Tracker section: the classes of the view's allocated set whose
 * names pass the view's filter.
 */
public class ClassesPanel extends FilterSection<FrontendWindow> implements BackgroundListener {
    private final LiveMemoryView view;
    private final DefaultListModel<ClassInfo> classes = new DefaultListModel<ClassInfo>();
    private ClassTrackerSettings settingsView;

    public ClassesPanel(LiveMemoryView view) {
        super(view);
        setViewTitle("Class Tracker");
        this.view = view;
    }

    /** The section's settings: the class tracker's grid lines and time axis. */
    @Override
    public SettingsView getStatusProvider() {
        // The settings view is made on first request and kept for later calls.
        if (settingsView == null) {
            settingsView = new ClassTrackerSettings(getWindow());
        }
        return settingsView;
    }

    @Override
    protected void initComponents() {
        getContentPanel().add(new JScrollPane(new JList<ClassInfo>(classes)), BorderLayout.CENTER);
    }

    /** Shows the allocated classes again, as the view holds them now. */
    public void refreshView() {
        // The list may be refreshed from any thread, but it is rebuilt on the event thread, where
        // the list model may be changed.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The list is emptied and filled again, so it shows the view's current set under
                // the current filter.
                classes.clear();
                for (ClassInfo classInfo : view.getAllocatedObjects()) {
                    // A class is matched by its string form.
                    if (view.matchesFilter(String.valueOf(classInfo))) {
                        classes.addElement(classInfo);
                    }
                }
            }
        });
    }

    /** Background work of the session ended a step: the classes are shown again. */
    @Override
    public void onNotification(ProgressNotification notification) {
        // Every progress step shows the classes again.
        refreshView();
    }
}
