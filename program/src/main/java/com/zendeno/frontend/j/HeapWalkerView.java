/*
 * Heap walker view: it wraps one heap walker panel, which is built in buildComponents and added as
 * a section in layoutComponents. Profile data events pass through to that panel. Its own model has
 * hprofCheck set, and each child view it hosts gets a fresh model from the factory.
 */
package com.zendeno.frontend.j;

import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.heapwalker.HeapWalkerPanel;

import javax.swing.Icon;

public class HeapWalkerView extends AbstractProfilerView implements ViewContext
{
    public static final String TITLE = "Heap walker";

    private static final String VIEW_ID = "zendeno.views.heapwalker";
    private static final Icon ICON_16 = FrontendUi.loadImage( "heapwalker_16.png" );
    private static final Icon ICON_32 = FrontendUi.loadImage( "heapwalker_32.png" );
    private HeapWalkerPanel panel;

    /**
     * hprofCheck set to true makes the live-only-view, HPROF and PHD checks in ViewModel return
     * false, so this view stays shown where the shared default model would hide it.
     */
    private static DetailColumn<FrontendWindow> createState()
    {
        ViewModel state = new ViewModel();
        state.setHprofCheck( true );
        return state;
    }

    public HeapWalkerView( FrontendWindow owner )
    {
        super( owner, createState() );

        initWithName( TITLE );
    }

    @Override
    public Icon getIcon( boolean large )
    {
        return large ? ICON_32 : ICON_16;
    }

    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }

    /** The heap walker's views (its allocation call trees) are made in this group. */
    @Override
    public DetailColumn<FrontendWindow> getViewSet()
    {
        return getProvider();
    }

    /** Makes a view model of its own for each heap walker view that asks (as the monitor views get theirs). */
    public ViewContainer.ModelFactory getViewModelFactory()
    {
        // Each call yields a factory whose create returns a new ViewModel with field defaults, not
        // the shared defaultState, so flags set on one child model do not reach the others.
        return new ViewContainer.ModelFactory()
        {
            @Override
            public DetailColumn<FrontendWindow> create()
            {
                return new ViewModel();
            }
        };
    }

    /**
     * Null until buildComponents has run; refreshContent and the profile data hooks all
     * dereference it.
     */
    public HeapWalkerPanel getPanel()
    {
        return panel;
    }

    public void refreshContent()
    {
        panel.refresh();
    }

    @Override
    public void onProfileData( SnapshotInfo snapshot )
    {
        // Copies the panel's loading and detailed state onto the snapshot being described.
        snapshot.setLoading( panel.isLoading() );
        snapshot.setDetailed( panel.isDetailed() );
    }

    @Override
    public void onProfileDataWithTime( SnapshotInfo ss, ZendeNoConnection connection )
    {
        panel.updateFromSnapshot( ss );
    }

    @Override
    public void onDataUpdated()
    {
        // Reloads only while the panel is loading; otherwise the update is ignored.
        if ( panel.isLoading() )
        {
            panel.reloadSet();
        }
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();

        panel = new HeapWalkerPanel( this );
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();

        addSection( panel );
    }

}
