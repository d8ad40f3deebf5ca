package com.zendeno.frontend.views;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.ui.detail.DetailContainer;
import com.zendeno.frontend.views.common.actions.FreezeViewAction;
import com.zendeno.frontend.views.monitors.actions.MonitorRecordingAction;
import com.zendeno.frontend.views.monitors.threads.ThreadSelectionView;
import com.zendeno.frontend.monitors.views.MonitorHistoryView;

/**
 * The container of the monitor views (current monitors, monitor history, usage statistics) as
 * they see it: the session, the models their stack panes start from, the actions they share
 * (recording, freezing each view) and the switch from one of its views to another. It is the
 * parent view and the detail container of its table views and of the usage statistics page.
 */
public interface ViewContainer extends DetailContainer<FrontendWindow> {

    /** Makes a new view model for a view of the container. */
    interface ModelFactory {
        /**
         * Makes a new model on each call, unlike the shared one in ModelHolder.
         */
        DetailColumn<FrontendWindow> create();
    }

    /** Holds the view model the container's views share. */
    interface ModelHolder {
        DetailColumn<FrontendWindow> getModel();
    }

    /**
     * The session that the monitor views read from.
     */
    SessionController getSession();

    ModelFactory getViewModelFactory();

    ModelHolder getModelHolder();

    /** The action that records monitor events, shared by the views. */
    MonitorRecordingAction getRecordAction();

    /** The recording action, as the usage statistics offer it. */
    default MonitorRecordingAction getRecordingToggle() {
        // The same action as getRecordAction, under the name the usage statistics use.
        return getRecordAction();
    }

    /**
     * Each view has its own freeze action, so current monitors and history freeze separately.
     */
    FreezeViewAction getCurrentFreezeAction();

    FreezeViewAction getHistoryFreezeAction();

    MonitorHistoryView getHistoryView();

    /**
     * The view that picks the threads the monitor views show.
     */
    ThreadSelectionView getThreadSelectionView();

    /** Selects the view in the container and shows it. */
    void showView(ViewItem view);

    /** Updates the enabled state of the shared actions. */
    void refreshActions();
}
