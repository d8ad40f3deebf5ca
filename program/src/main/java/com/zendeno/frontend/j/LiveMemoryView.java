/*
 * Live memory view: it listens for object snapshot, live object and trace status messages and
 * keeps the latest allocated, released and live class sets. As each kind of message arrives, it
 * refreshes the matching sizes, classes or filter panel. Its five panels are made in
 * buildComponents and added in layoutComponents, each with a toolbar holding its own button from
 * the filter panel made in buildExtras. Session events first reach all sections through the base
 * class, then reset, disable or re-enable the filter panel and allocation recording. The objects
 * and references panels are updated together, in an order set by scheduleAction.
 */
package com.zendeno.frontend.j;

import com.zendeno.core.model.ClassInfo;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.session.SessionConfig;
import com.zendeno.core.model.InvocationNode;
import com.zendeno.core.model.MethodMatcher;
import com.zendeno.core.settings.profiling.ElementType;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.session.data.LiveObjectsMessage;
import com.zendeno.core.session.data.ObjectSnapshot;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.snapshot.TraceStatusMessage;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.SnapshotInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.SessionController;
import com.zendeno.frontend.components.detail.ElementTypeComboBox;
import com.zendeno.frontend.calltree2.CallTreeHost;
import com.zendeno.frontend.calltree.actions.ResetRootAction;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.invocation.removal.RemovalState;
import com.zendeno.frontend.views.heapwalker.HeapWalkerPanel;
import com.zendeno.frontend.views.memory.ClassesPanel;
import com.zendeno.frontend.views.memory.SizesPanel;
import com.zendeno.frontend.memory.allocation.AllocationOptions;
import com.zendeno.frontend.views.memory.allocation.ObjectsPanel;
import com.zendeno.frontend.views.memory.allocation.ReferencesPanel;
import com.zendeno.frontend.views.memory.filter.FilterPanel;
import com.zendeno.frontend.views.memory.histogram.HistogramPanel;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public class LiveMemoryView extends AbstractProfilerView implements MessageListener
{
    public static final String TITLE = "Live memory";

    private static final String VIEW_ID = "zendeno.views.memory";
    private static final Icon ICON_16 = FrontendUi.loadImage( "memory_16.png" );
    private static final Icon ICON_32 = FrontendUi.loadImage( "memory_32.png" );

    private ClassesPanel classesPanel;
    private SizesPanel sizesPanel;
    private ObjectsPanel objectsPanel;
    private ReferencesPanel referencesPanel;
    private HistogramPanel histogramPanel;

    /**
     * These sets are replaced wholesale by incoming messages, not filled in place, so a caller
     * that kept an earlier getter result keeps the earlier set.
     */
    private Set<ClassInfo> allocatedObjects = new HashSet<ClassInfo>();
    private Set<ClassInfo> releasedObjects = new HashSet<ClassInfo>();
    private Set<ClassInfo> liveObjects = new HashSet<ClassInfo>();
    private FilterPanel filterPanel;
    private ResetRootAction stackModel;
    private HeapWalkerPanel heapWalkerView;

    private AllocationOptions sampleView;
    /**
     * Class name matcher used by matchesFilter; set back to MethodMatcher.DEFAULT when the session
     * stops.
     */
    private MethodMatcher filter = MethodMatcher.DEFAULT;
    private ComboBoxModel<ElementType> comboModel;

    public LiveMemoryView( FrontendWindow owner, HeapWalkerPanel heapWalkerView )
    {
        super( owner, defaultState );

        this.heapWalkerView = heapWalkerView;

        initWithName( TITLE );

        SessionController sessionController = owner.getSessionController();
        // Only these three message types are registered here, and handleMessage has one branch for
        // each.
        sessionController.addMessageListener( ObjectSnapshot.class, this );
        sessionController.addMessageListener( LiveObjectsMessage.class, this );
        sessionController.addMessageListener( TraceStatusMessage.class, this );
    }

    @Override
    public Icon getIcon( boolean large )
    {
        return large ? ICON_32 : ICON_16;
    }

    /**
     * Switches the recording of allocations on or off in the session, where it is not so yet (the
     * sampling timer switches it on while a view wants allocation data).
     */
    public void enableRecording( boolean enable )
    {
        SessionController sessionController = getOwner().getSessionController();
        // Calls setRecordAlloc only when the state would change; asking for the current state does
        // nothing.
        if ( sessionController.isAllocRecording() != enable )
        {
            sessionController.setRecordAlloc( enable );
        }
    }

    @Override
    public String getViewId()
    {
        return VIEW_ID;
    }

    public AllocationOptions getInstanceView()
    {
        // Made on first request and kept; notifySessionStopped resets its selection only once it
        // exists.
        if ( sampleView == null )
        {
            sampleView = new AllocationOptions( getOwner() );
        }
        return sampleView;
    }

    public FilterPanel getFilterPanel()
    {
        return filterPanel;
    }

    public ResetRootAction getResetRootAction()
    {
        return stackModel;
    }

    /**
     * The display settings an analysis of the allocation tree is made with: the session's call tree
     * settings; null without a session.
     */
    public CallNodeSettings getDisplaySettings()
    {
        SessionConfig sessionConfig = getOwner().getSessionConfig();
        return sessionConfig != null ? sessionConfig.getCallTreeSettings() : null;
    }

    public HeapWalkerPanel getHeapWalkerView()
    {
        return heapWalkerView;
    }

    public ObjectsPanel getObjectsPanel()
    {
        return objectsPanel;
    }

    public ReferencesPanel getReferencesPanel()
    {
        return referencesPanel;
    }

    public HistogramPanel getHistogramPanel()
    {
        return histogramPanel;
    }

    @Override
    public void onProfileData( SnapshotInfo ss )
    {
        histogramPanel.onProfileData( ss );
    }

    @Override
    public void onProfileDataWithTime( SnapshotInfo ss, ZendeNoConnection conn )
    {
        histogramPanel.updateData( ss );
    }

    @Override
    public void notifySessionStopped()
    {
        super.notifySessionStopped();

        // Resets the filter, the released and live sets and the filter panel; the allocated set
        // stays as it is until the next live object message replaces it.
        filter = MethodMatcher.DEFAULT;
        releasedObjects.clear();
        liveObjects.clear();
        filterPanel.clear();
        if ( sampleView != null )
        {
            sampleView.resetSelection();
        }
    }

    @Override
    public void notifySnapshotOpened()
    {
        super.notifySnapshotOpened();

        SessionController sessionController = getOwner().getSessionController();

        // In snapshot mode the filter panel is disabled and its active state left untouched; in a
        // live session it is enabled and made active exactly when the config shows profiled JVMs.
        boolean snapshotMode = sessionController.isSnapshotMode();
        filterPanel.setEnabled( !snapshotMode );
        if ( !snapshotMode )
        {
            filterPanel.setActive( getOwner().getSessionConfig().isShowProfiledJvms() );
        }
    }

    @Override
    public void notifyConfigChanged()
    {
        super.notifyConfigChanged();

        // Leaves the filter panel disabled and inactive; notifySnapshotOpened is the only place
        // here that enables it again.
        filterPanel.setEnabled( false );
        filterPanel.setActive( false );
    }

    @Override
    public void notifyRefreshed()
    {
        super.notifyRefreshed();

        // An active filter panel switches allocation recording on after every refresh, directly
        // and without the change check that enableRecording makes.
        if ( filterPanel.isActive() )
        {
            getOwner().getSessionController().setRecordAlloc( true );
        }
    }

    public Set<ClassInfo> getAllocatedObjects()
    {
        return allocatedObjects;
    }

    public Set<ClassInfo> getReleasedObjects()
    {
        return releasedObjects;
    }

    public Set<ClassInfo> getLiveObjects()
    {
        return liveObjects;
    }

    public void refreshTables()
    {
        // The table refresh is queued to the Swing event dispatch thread, so this method can be
        // called from any thread.
        SwingUtilities.invokeLater( new Runnable()
        {
            @Override
            public void run()
            {
                objectsPanel.refreshData();
                referencesPanel.refreshData();
            }
        } );
    }

    @Override
    public synchronized void handleMessage( ProfilerMessage message )
    {
        ProfilingData data = message.getData();

        if ( data instanceof ObjectSnapshot )
        {
            handleObjectSnapshot( (ObjectSnapshot) data );
        }
        else if ( data instanceof LiveObjectsMessage )
        {
            handleLiveObjects( (LiveObjectsMessage) data );
        }
        else if ( data instanceof TraceStatusMessage )
        {
            handleCounts( (TraceStatusMessage) data );
        }
    }

    private void handleObjectSnapshot( ObjectSnapshot data )
    {
        // An object snapshot with both sets empty keeps the previous released and live sets; the
        // sizes panel is refreshed either way.
        if ( data.getReleased().size() > 0 || data.getLive().size() > 0 )
        {
            releasedObjects = data.getReleased();
            liveObjects = data.getLive();
        }

        sizesPanel.refreshView();
    }

    private void handleLiveObjects( LiveObjectsMessage data )
    {
        // Unlike the object snapshot, the allocated set is always replaced, even by an empty one.
        allocatedObjects = data.getAllocated();

        classesPanel.refreshView();
    }

    private void handleCounts( TraceStatusMessage data )
    {
        // Passes the current count and its limit on to the filter panel's trace status.
        filterPanel.updateTraceStatus( data.getCount(), data.getLimit() );
    }

    @Override
    protected void buildExtras()
    {
        super.buildExtras();

        // layoutComponents asks this panel for each section's toolbar button, and the session
        // event overrides call it, so it has to exist before either runs.
        filterPanel = new FilterPanel( getOwner() );

        // Resetting the call tree root updates both allocation panels with refresh set.
        stackModel = new ResetRootAction()
        {
            @Override
            protected void onReset()
            {
                refreshViews( true );
            }
        };
    }

    @Override
    protected void buildComponents()
    {
        super.buildComponents();

        // Only the combo box's model is kept; the combo box itself is not stored.
        comboModel = new ElementTypeComboBox( true ).getModel();

        objectsPanel = new ObjectsPanel( this );
        referencesPanel = new ReferencesPanel( this );
        sizesPanel = new SizesPanel( this );
        classesPanel = new ClassesPanel( this );
        histogramPanel = new HistogramPanel( this );

        SessionController sessionController = getOwner().getSessionController();
        // Four panels are registered for background events and the histogram for state changes,
        // cast to TraceAware for that registration.
        sessionController.addBackgroundListener( sizesPanel );
        sessionController.addBackgroundListener( classesPanel );
        sessionController.addStateListener( (TraceAware) histogramPanel );
        sessionController.addBackgroundListener( objectsPanel );
        sessionController.addBackgroundListener( referencesPanel );
    }

    @Override
    protected void layoutComponents()
    {
        super.layoutComponents();
        addSection( classesPanel );
        addSection( sizesPanel );
        addSection( objectsPanel );
        addSection( referencesPanel );
        addSection( histogramPanel );
        // Each section shows the recording of allocations (the filter panel) above what was recorded.
        for ( FilterSection<FrontendWindow> section : sectionList() )
        {
            // A fresh toolbar and button are made for each section, since a Swing component can
            // sit in only one container at a time.
            JToolBar toolBar = new JToolBar();
            toolBar.setFloatable( false );
            toolBar.add( filterPanel.createButton( true ) );
            section.getContentPanel().add( toolBar, BorderLayout.NORTH );
        }
    }

    public ComboBoxModel<ElementType> getComboModel()
    {
        return comboModel;
    }

    public void refreshAll()
    {
        // Refreshes both allocation panels unconditionally, unlike refreshViews, which skips
        // hidden panels and orders them by isAfterRefresh.
        objectsPanel.refresh();
        referencesPanel.refresh();
    }

    public void refreshViews( final boolean refresh )
    {
        LinkedList<Runnable> runnables = new LinkedList<Runnable>();

        // With neither panel marked to refresh later, addFirst puts references ahead of objects,
        // so references update first; if exactly one panel is marked later, it runs after the
        // other.
        scheduleAction( objectsPanel, runnables, new Runnable()
        {
            @Override
            public void run()
            {
                updateObjects( refresh );
            }
        } );

        scheduleAction( referencesPanel, runnables, new Runnable()
        {
            @Override
            public void run()
            {
                updateReferences( refresh );
            }
        } );

        runAll( runnables );
    }

    protected void updateReferences( boolean refresh )
    {
        // Panels that are not showing skip the update.
        if ( referencesPanel.isShowing() )
        {
            referencesPanel.update( refresh );
        }
    }

    protected void updateObjects( boolean refresh )
    {
        if ( objectsPanel.isShowing() )
        {
            objectsPanel.update( refresh );
        }
    }

    public void setFilter( MethodMatcher filter )
    {
        // Stores the matcher, then refreshes the classes and sizes panels.
        this.filter = filter;
        classesPanel.refreshView();
        sizesPanel.refreshView();
    }

    public boolean matchesFilter( String name )
    {
        // Delegates to the current matcher, which is DEFAULT until setFilter is called and again
        // after a session stops.
        return filter.matches( name );
    }

    public void setRootPath( List<InvocationNode> filters )
    {
        // Both allocation panels get the same root path, keeping them in step.
        objectsPanel.applyFilters( filters );
        referencesPanel.applyFilters( filters );
    }

    public void setViewOptions( RemovalState state )
    {
        // Both panels get the same removal state.
        objectsPanel.applyFilter( state );
        referencesPanel.applyFilter( state );
    }

    public List<InvocationNode> getSelectedObjects()
    {
        // The selection comes from the objects panel alone.
        return objectsPanel.getSelectedObjects();
    }

    public CallTreeHost getSelectedClass()
    {
        return objectsPanel.getSelectedClass();
    }

}
