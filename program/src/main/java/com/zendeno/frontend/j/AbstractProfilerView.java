/*
 * Base for the profiler's views. Each view owns a tracker and hands sections to its window's main
 * panel. It forwards session, snapshot, recording, config, live data and refresh events to every
 * section in its section list. Subclasses override the empty profile data hooks. The two static
 * helpers let them order work across sections, so that sections marked to refresh later run after
 * the rest.
 */
package com.zendeno.frontend.j;

import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.core.session.config.Tracker;
import com.zendeno.core.session.config.TrackerOwner;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.sections.ViewSection;

import java.util.LinkedList;

public abstract class AbstractProfilerView extends ViewSection implements TrackerOwner
{
    /**
     * One model shared by every view that passes it to the constructor, so a flag set on it
     * changes how all of them are shown; views that need other flags make their own, as the heap
     * walker does.
     */
    public static final ViewModel defaultState = new ViewModel();

    private Tracker tracker;

    public AbstractProfilerView( FrontendWindow owner, DetailColumn<FrontendWindow> state )
    {
        super( owner, state );

        // Each view gets its own tracker, which getTracker hands out unchanged.
        tracker = new Tracker();
    }

    /** The window the view belongs to. */
    public FrontendWindow getFrontend()
    {
        return getOwner();
    }

    @Override
    public Tracker getTracker()
    {
        return tracker;
    }

    @Override
    public void attachSection( FilterSection<FrontendWindow> view )
    {
        getOwner().getMainPanel().addSection( view );
    }

    @Override
    public void onActivated()
    {
        getOwner().getMainPanel().getViews().addView( (ViewItem) this );
    }

    /**
     * Hooks with no default behavior; subclasses override the ones they use.
     */
    public void onProfileData( SnapshotInfo info )
    {
    }

    public void onProfileDataWithTime( SnapshotInfo snapshot, ZendeNoConnection connection )
    {
    }

    public void onDataUpdated()
    {
    }

    public void notifySessionStarted()
    {
        // Sections are told in list order; with no sections nothing happens.
        for ( FilterSection view : sectionList() )
        {
            view.onSessionStarted();
        }
    }

    public void notifySessionStopped()
    {
        for ( FilterSection view : sectionList() )
        {
            view.onSessionStopped();
        }
    }

    public void notifySnapshotOpened()
    {
        for ( FilterSection view : sectionList() )
        {
            view.onSnapshotOpened();
        }
    }

    public void notifyRecordingChanged()
    {
        for ( FilterSection view : sectionList() )
        {
            view.onRecordingChanged();
        }
    }

    public void notifyConfigChanged()
    {
        for ( FilterSection view : sectionList() )
        {
            view.onConfigChanged();
        }
    }

    public void notifyLiveDataChanged()
    {
        for ( FilterSection view : sectionList() )
        {
            view.onLiveDataChanged();
        }
    }

    public void notifyRefreshed()
    {
        for ( FilterSection view : sectionList() )
        {
            view.onRefreshed();
        }
    }

    // Sections that refresh later are run last, all others first
    public static void scheduleAction( FilterSection view, LinkedList<Runnable> runnables, Runnable runnable )
    {
        if ( view.isAfterRefresh() )
        {
            runnables.addLast( runnable );
        }
        else
        {
            // Runnables that are not marked later are pushed to the front, so they run in reverse
            // order of scheduling: scheduling A then B, neither marked later, gives [B, A], and a
            // later C then gives [B, A, C].
            runnables.addFirst( runnable );
        }
    }

    public static void runAll( LinkedList<Runnable> runnables )
    {
        // Runs in list order on the calling thread; an exception thrown by one runnable stops the
        // ones after it.
        for ( Runnable each : runnables )
        {
            each.run();
        }
    }
}
