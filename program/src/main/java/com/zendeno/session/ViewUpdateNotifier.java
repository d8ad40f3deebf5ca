package com.zendeno.session;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the open views that the settings they show their data with have changed (the allocation
 * options, for example), so that each refreshes itself.
 */
public class ViewUpdateNotifier {
    private static final ViewUpdateNotifier INSTANCE = new ViewUpdateNotifier();

    /**
     * A copy-on-write list lets a view add or remove itself during notifyViews; that run still
     * calls the views listed when it started.
     */
    private final List<Runnable> views = new CopyOnWriteArrayList<>();

    public static ViewUpdateNotifier getInstance() {
        return INSTANCE;
    }

    public void addView(Runnable refresh) {
        views.add(refresh);
    }

    public void removeView(Runnable refresh) {
        views.remove(refresh);
    }

    public void notifyViews() {
        for (Runnable view : views) {
            view.run();
        }
    }
}
