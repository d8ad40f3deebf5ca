/*
 * Per-view model of requirements: its flags say which session conditions a view depends on. From
 * the pending session config and the session controller, it decides whether the view's content is
 * shown. It also picks the message and icon that stand in for hidden content and the action
 * offered to fix the cause. For the requirement flags, a set flag turns a check on, while
 * hprofCheck, liveCheck and attachCheck set to true turn their checks off. The nested actions
 * confirm with the user, change the session config and reapply the profiling settings; they are
 * made by reflection and cached per window.
 */
package com.zendeno.frontend.j;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.session.FileFormat;
import com.zendeno.core.session.config.ProbeData;
import com.zendeno.core.settings.profiling.ProfilingMode;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionBase;
import com.zendeno.frontend.icons.Icons;
import com.zendeno.session.SessionConfig;
import com.zendeno.session.types.SessionType;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.Icon;

public class ViewModel extends DetailColumn<FrontendWindow>
{
    private static final Icon detachedIcon = FrontendUi.loadImage( "detached_16.png" );
    /**
     * Keyed weakly by window, so a window no longer reachable elsewhere drops its actions; the
     * actions hold their window only through a WeakReference, so they do not keep their own key
     * alive.
     */
    private static WeakHashMap<FrontendWindow, Map<Class, BaseAction>> actionCache = 
            new WeakHashMap<FrontendWindow, Map<Class, BaseAction>>();

    private boolean callRecordingCheck;
    private boolean instrumentationCheck;
    private boolean cpuDataCheck;
    private boolean allocationCheck;
    private boolean snapshotCheck;
    private boolean contentionCheck;
    private boolean hprofCheck;
    private boolean attachCheck;
    private boolean attachModeCheck;
    /**
     * liveCheck, filterEnabled and searchEnabled start true; every other flag starts false.
     */
    private boolean liveCheck = true;
    private boolean stacksEnabled;
    private boolean dynamicFilter;
    private boolean filterEnabled = true;
    private boolean searchEnabled = true;
    private boolean tabsEnabled;

    public boolean getCallRecordingCheck()
    {
        return callRecordingCheck;
    }

    public boolean getInstrumentationCheck()
    {
        return instrumentationCheck;
    }

    public boolean getCpuDataCheck()
    {
        return cpuDataCheck;
    }

    public boolean getAllocationCheck()
    {
        return allocationCheck;
    }

    public boolean getSnapshotCheck()
    {
        return snapshotCheck;
    }

    public boolean getContentionCheck()
    {
        return contentionCheck;
    }

    public boolean getHprofCheck()
    {
        return hprofCheck;
    }

    public boolean getLiveCheck()
    {
        return liveCheck;
    }

    public boolean getAttachCheck()
    {
        return attachCheck;
    }

    public void setCallRecordingCheck( boolean callRecordingCheck )
    {
        this.callRecordingCheck = callRecordingCheck;
    }

    public void setInstrumentationCheck( boolean instrumentationCheck )
    {
        this.instrumentationCheck = instrumentationCheck;
    }

    public void setCpuDataCheck( boolean cpuDataCheck )
    {
        this.cpuDataCheck = cpuDataCheck;
    }

    public void setAllocationCheck( boolean allocationCheck )
    {
        this.allocationCheck = allocationCheck;
    }

    public void setSnapshotCheck( boolean snapshotCheck )
    {
        this.snapshotCheck = snapshotCheck;
    }

    public void setContentionCheck( boolean contentionCheck )
    {
        this.contentionCheck = contentionCheck;
    }

    public void setAttachModeCheck( boolean attachModeCheck )
    {
        this.attachModeCheck = attachModeCheck;
    }

    /**
     * True switches off the live-only-view, HPROF and PHD checks.
     */
    public void setHprofCheck( boolean hprofCheck )
    {
        this.hprofCheck = hprofCheck;
    }

    /**
     * True, the default, switches off isLiveOnlyUnavailable.
     */
    public void setLiveCheck( boolean liveCheck )
    {
        this.liveCheck = liveCheck;
    }

    /**
     * True switches off isNotProfilable.
     */
    public void setAttachCheck( boolean attachCheck )
    {
        this.attachCheck = attachCheck;
    }

    /*
     * What a view built on this model offers besides its content: the stack trace pane, a filter
     * that follows the selection, the filter and search fields, and tabs. The views set them when
     * they make their model.
     */

    public void setStacksEnabled( boolean stacksEnabled )
    {
        this.stacksEnabled = stacksEnabled;
    }

    public void setDynamicFilter( boolean dynamicFilter )
    {
        this.dynamicFilter = dynamicFilter;
    }

    public void setFilterEnabled( boolean filterEnabled )
    {
        this.filterEnabled = filterEnabled;
    }

    public void setSearchEnabled( boolean searchEnabled )
    {
        this.searchEnabled = searchEnabled;
    }

    public void setTabsEnabled( boolean tabsEnabled )
    {
        this.tabsEnabled = tabsEnabled;
    }

    @Override
    public boolean isVisible( FilterSectionBase<FrontendWindow> element )
    {
        // Content is shown only with a pending session and none of the listed checks firing; the
        // HPROF and PHD checks take no part here and only choose a message in getText.
        FrontendWindow owner = element.getOwner();

        return owner.getPendingSession() != null && !isLiveOnlyUnavailable( owner ) && !isNotProfilable( owner )
                && !isLiveOnlyView( owner ) && !isCallRecordingMissing( owner ) && !isInstrumentationMissing( owner )
                && !isCpuDataMissing( owner ) && !isAllocationMissing( owner ) && !isContentionMissing( owner )
                && !isAttachModeBlocked( owner ) && !isBlockedByRequest( element );
    }

    @Override
    public String getText( FrontendWindow owner, String defaultMessage )
    {
        // The first check that fires picks the message, so the order sets precedence: a view with
        // liveCheck off, on a connected snapshot, gets the live-only text even if allocations are
        // missing too. With defaultMessage "view" this reads "This view is only available for live
        // profiling sessions".
        if ( isLiveOnlyUnavailable( owner ) )
        {
            return "This " + defaultMessage + " is only available for live profiling sessions";
        }

        if ( isHprofUnavailable( owner ) )
        {
            return "This " + defaultMessage + " is not available when viewing HPROF snapshots";
        }

        if ( isHprofUnavailable( owner ) )
        {
            return "This " + defaultMessage + " is not available when viewing HPROF snapshots";
        }

        if ( isPhdUnavailable( owner ) )
        {
            return "This " + defaultMessage + " is not available when viewing PHD snapshots";
        }

        if ( isContentionMissing( owner ) )
        {
            return "Please enable the monitor contentions views to view data";
        }

        if ( isAttachModeBlocked( owner ) )
        {
            return "This " + defaultMessage + " is not available in attach mode";
        }

        if ( isCallRecordingMissing( owner ) )
        {
            return "Please enable method call recording to view data";
        }
        if ( isInstrumentationMissing( owner ) )
        {
            return "Please switch the method call recording type to dynamic instrumentation to view data";
        }
        if ( isCpuDataMissing( owner ) )
        {
            return "Please record CPU data to view data";
        }
        if ( isAllocationMissing( owner ) )
        {
            return "Please record allocations to view data";
        }

        // With no check firing, the text depends only on snapshot mode.
        if ( owner.getSessionController().isSnapshotMode() )
        {
            return "No data was recorded in the snapshot for this view";
        }
        else
        {
            return "Please start a profiling session or open a snapshot to view data";
        }
    }

    @Override
    public Icon getIcon( FrontendWindow owner )
    {
        // Unavailable cases return the inherited icon, and missing call recording, instrumentation
        // or contention the configure icon. Missing allocations return no icon; otherwise the
        // result is the inherited icon in snapshot mode and the detached icon in a live session.
        if ( isLiveOnlyUnavailable( owner ) || isNotProfilable( owner ) || isLiveOnlyView( owner ) 
                || isAttachModeBlocked( owner ) )
        {
            return icon;
        }
        else if ( isCallRecordingMissing( owner ) || isInstrumentationMissing( owner ) || isContentionMissing( owner ) )
        {
            return Icons.CONFIGURE;
        }
        else if ( isAllocationMissing( owner ) )
        {
            return null;
        }
        else if ( owner.getSessionController().isSnapshotMode() )
        {
            return icon;
        }
        else
        {
            return detachedIcon;
        }
    }

    @Override
    public BaseAction getRenderer( FrontendWindow owner )
    {
        // Views hidden by session kind get no action. A missing setting gets its cached config
        // change action, and missing CPU or allocation data the tracer section's action or the
        // live memory view's filter panel, checked in the same relative order as getText.
        if ( isLiveOnlyUnavailable( owner ) || isLiveOnlyView( owner ) || isNotProfilable( owner ) )
        {
            return null;
        }

        if ( isContentionMissing( owner ) )
        {
            return getOrCreateView( owner, EnableMonitorContentionAction.class );
        }
        if ( isCallRecordingMissing( owner ) )
        {
            return getOrCreateView( owner, EnableCallRecordingAction.class );
        }
        if ( isInstrumentationMissing( owner ) )
        {
            return getOrCreateView( owner, SwitchInstrumentationAction.class );
        }
        if ( isCpuDataMissing( owner ) )
        {
            return owner.getMainPanel().findSection( TracerContext.class ).getAction();
        }
        if ( isAllocationMissing( owner ) )
        {
            return owner.getMainPanel().findSection( LiveMemoryView.class ).getFilterPanel();
        }

        return null;
    }

    // Actions are cached per window and created through their (FrontendWindow) constructor
    private BaseAction getOrCreateView( FrontendWindow owner, Class<? extends BaseAction> viewClass )
    {
        // The class needs a public constructor taking a FrontendWindow. Any reflection failure is
        // rethrown as a RuntimeException and nothing is cached, so the next call tries again.
        Map<Class, BaseAction> map = actionCache.get( owner );
        if ( map == null )
        {
            map = new HashMap<Class, BaseAction>();
            actionCache.put( owner, map );
        }

        BaseAction action = map.get( viewClass );
        if ( action == null )
        {
            try
            {
                Constructor<? extends BaseAction> constructor = viewClass.getConstructor( FrontendWindow.class );
                action = constructor.newInstance( owner );
                map.put( viewClass, action );
            }
            catch ( Exception e )
            {
                throw new RuntimeException( e );
            }
        }

        return action;
    }

    @Override
    public DetailColumn<FrontendWindow> copy()
    {
        try
        {
            // Copies via clone(); if cloning is not supported, null is returned instead.
            return (ViewModel) clone();
        }
        catch ( CloneNotSupportedException e )
        {
            return null;
        }
    }

    private boolean isCallRecordingMissing( FrontendWindow owner )
    {
        if ( !callRecordingCheck )
        {
            return false;
        }
        // Without a pending config, this and the other setting checks report nothing missing.
        SessionConfig config = owner.getPendingSession();
        if ( config != null )
        {
            return config.isCallRecording();
        }
        return false;
    }

    private boolean isInstrumentationMissing( FrontendWindow owner )
    {
        if ( !instrumentationCheck )
        {
            return false;
        }
        SessionConfig config = owner.getPendingSession();
        if ( config != null )
        {
            // Any recording type other than dynamic instrumentation counts as missing.
            return config.getRecordingType() != ProbeData.DYNAMIC_INSTRUMENTATION;
        }
        return false;
    }

    private boolean isCpuDataMissing( FrontendWindow owner )
    {
        if ( !cpuDataCheck )
        {
            return false;
        }
        SessionConfig config = owner.getPendingSession();
        if ( config != null )
        {
            TracerContext tracer = owner.getMainPanel().findSection( TracerContext.class );
            // Counts as missing only when the config hides unprofiled JVMs and the tracer
            // section's action is not empty.
            return !config.isShowUnprofiledJvms() && !tracer.getAction().isEmpty();
        }
        return false;
    }

    private boolean isAllocationMissing( FrontendWindow owner )
    {
        if ( !allocationCheck )
        {
            return false;
        }
        LiveMemoryView liveView = owner.getMainPanel().findSection( LiveMemoryView.class );

        // For a snapshot, the live memory view's released set decides, whether or not a config is
        // pending: an empty set means missing.
        if ( owner.getSessionController().isSnapshotMode() )
        {
            return liveView.getReleasedObjects().size() == 0;
        }

        SessionConfig config = owner.getPendingSession();
        if ( config != null )
        {
            return !config.isShowProfiledJvms() && !liveView.getFilterPanel().isEmpty();
        }
        return false;
    }

    private boolean isContentionMissing( FrontendWindow owner )
    {
        if ( !contentionCheck )
        {
            return false;
        }
        SessionConfig config = owner.getPendingSession();
        if ( config != null )
        {
            return config.isMonitorContention();
        }
        return false;
    }

    private boolean isAttachModeBlocked( FrontendWindow owner )
    {
        if ( !attachModeCheck )
        {
            return false;
        }
        SessionConfig config = owner.getPendingSession();
        if ( config != null )
        {
            // Only local attach sessions are blocked.
            return config.getSessionType() == SessionType.LOCAL_ATTACH;
        }
        return false;
    }

    private boolean isLiveOnlyView( FrontendWindow owner )
    {
        if ( hprofCheck )
        {
            return false;
        }
        else
        {
            // With hprofCheck off, a connected session with an active snapshot hides the view.
            return owner.getSessionController().isConnected() && owner.getSessionController().isSnapshotActive();
        }
    }

    private boolean isHprofUnavailable( FrontendWindow owner )
    {
        if ( hprofCheck )
        {
            return false;
        }
        else
        {
            return owner.getSessionController().isConnected()
                    && owner.getSessionController().getSessionKind() == FileFormat.HPROF;
        }
    }

    private boolean isLiveOnlyUnavailable( FrontendWindow owner )
    {
        if ( liveCheck )
        {
            return false;
        }

        // Blocks only while connected in snapshot mode.
        return owner.getSessionController().isConnected() && owner.getSessionController().isSnapshotMode();
    }

    private boolean isNotProfilable( FrontendWindow owner )
    {
        if ( attachCheck )
        {
            return false;
        }

        // Needs a connection with a heap dump loaded.
        return owner.getSessionController().isConnected() && owner.getSessionController().isHeapDumpLoaded();
    }

    private boolean isPhdUnavailable( FrontendWindow owner )
    {
        if ( hprofCheck )
        {
            return false;
        }
        else
        {
            return owner.getSessionController().isConnected()
                    && owner.getSessionController().getSessionKind() == FileFormat.PHD;
        }
    }

    private boolean isBlockedByRequest( FilterSectionBase<FrontendWindow> element )
    {
        // Applies only to sections that are TraceEventHandlers, and only when the controller has
        // heap dump info that is available; the handler's accepts result then decides.
        if ( element instanceof TraceEventHandler )
        {
            SnapshotLoader.RecordedState recorded = element.getOwner().getSessionController().getHeapDumpInfo();
            if ( recorded != null && recorded.isAvailable() )
            {
                TraceEventHandler handler = (TraceEventHandler) element;
                return handler.accepts( recorded );
            }
        }
        return false;
    }

    /**
     * Subclasses supply the config change and its wording, so the prompt reads, for example,
     * "Would you like to enable method call recording for this session?".
     */
    private static abstract class ConfigChangeAction extends com.welneria.framework.gui.BaseAction
    {
        /**
         * Weak, so a cached action does not keep its window, the weak key of actionCache,
         * reachable.
         */
        private WeakReference<FrontendWindow> window;

        public ConfigChangeAction( FrontendWindow owner )
        {
            window = new WeakReference<FrontendWindow>( owner );
        }

        protected abstract void applyChange( SessionConfig config );

        protected abstract String describeChange();

        @Override
        public void actionPerformed( ActionEvent e )
        {
            // If the window has already been collected, the click does nothing.
            FrontendWindow owner = window.get();
            if ( owner != null )
            {
                // A snapshot cannot be reconfigured, so only a message is shown and the config is
                // left alone.
                if ( owner.getSessionController().isSnapshotMode() )
                {
                    FrontendUi.showMessage( owner.getFrame(), "Snapshot configuration is immutable",
                            "You are viewing a snapshot. Please change the session settings\nof the session "
                                    + "that is used to generate this snapshot.",
                            2 );
                }
                else
                {
                    if ( FrontendUi.askEnum( owner.getFrame(), "Confirm configuration change", "Would you like to " +
                            describeChange() + " for this session?", DialogOption.YES, DialogOption.NO,
                            3 ).isConfirmed() )
                    {
                        // After the change, the change note is reset and the profiling settings
                        // are applied again.
                        SessionConfig config = owner.getSessionConfig();
                        applyChange( config );
                        config.setChangeNote( "" );
                        owner.applyProfilingSettings( owner.getFrame(), true );
                    }
                }
            }
        }
    }

    private static class EnableCallRecordingAction extends ConfigChangeAction
    {
        /**
         * Public so that getOrCreateView can find it with getConstructor(FrontendWindow); the
         * other two actions follow the same rule.
         */
        public EnableCallRecordingAction( FrontendWindow owner )
        {
            super( owner );
        }

        @Override
        protected void applyChange( SessionConfig config )
        {
            config.setCallRecording( false );
        }

        @Override
        protected String describeChange()
        {
            return "enable method call recording";
        }
    }

    private static class SwitchInstrumentationAction extends ConfigChangeAction
    {
        public SwitchInstrumentationAction( FrontendWindow owner )
        {
            super( owner );
        }

        @Override
        protected void applyChange( SessionConfig config )
        {
            config.setProfilingMode( ProfilingMode.INSTRUMENTATION );
        }

        @Override
        protected String describeChange()
        {
            return "switch the method call recording type to dynamic instrumentation";
        }
    }

    private static class EnableMonitorContentionAction extends ConfigChangeAction
    {
        public EnableMonitorContentionAction( FrontendWindow owner )
        {
            super( owner );
        }

        @Override
        protected void applyChange( SessionConfig config )
        {
            config.setMonitorContention( false );
        }

        @Override
        protected String describeChange()
        {
            return "enable the monitor contention views";
        }
    }
}
