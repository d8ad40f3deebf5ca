/*
 * Hosts the monitor usage statistics page, which shows one of three table views that group monitor
 * events by monitor, by thread or by monitor class. Activating the page opens the options dialog.
 * When the user confirms, switchStatisticsType prepares the matching view, retitles the page and
 * sends a statistics request whose id is kept in currentId. onMonitorEvent drops messages with any
 * other request id and passes the rest to the view for the type selected in the dialog. A nested
 * command handler performs the same switch from command-line properties, and a prompt card asks
 * the user to record while the session is not recording.
 */
package com.zendeno.frontend.monitors.statistics;

import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.cli.CliOption;
import com.zendeno.session.export.CommandContext;
import com.zendeno.core.protocol.data.MonitorEvents;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.protocol.requests.MonitorStatisticsRequest;
import com.zendeno.core.protocol.requests.MonitorStatisticsType;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.ui.detail.CommandHandler;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.ui.detail.DetailContainer;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.frontend.ui.detail.page.AbstractViewPage;
import com.zendeno.frontend.detail.base.panels.ActionPrompt;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.j.ViewModel;
import com.zendeno.frontend.views.common.tables.ViewTab;
import com.zendeno.frontend.views.monitors.actions.MonitorRecordingAction;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

public class MonitorUsageStatisticsPage extends AbstractViewPage<FrontendWindow>
    implements MessageListener, CommandHandler.HandlerOwner<FrontendWindow>, TraceEventHandler
{
    /**
     * The command-line handler reports this name, and each table view returns the same literal
     * from getViewName.
     */
    public static final String VIEW_NAME = "MonitorUsageStatistics";
    private static final String recordNoticeKey = "recordNotice";
    private static final String statisticsKey = "zendeno.views.monitors.statistics";
    private static final String monitorsTitle = "monitor usage by monitor";
    private static final String threadsTitle = "monitor usage by thread";
    private static final String classesTitle = "monitor usage by class";
    private MonitorUsageStatisticsOptions options;
    private MonitorUsageStatisticsView monitorsView;
    private MonitorUsageStatisticsView threadsView;
    private MonitorUsageStatisticsView classesView;
    private ViewTab monitorsTab;
    private ViewTab threadsTab;
    private ViewTab classesTab;
    /**
     * Id of the most recent statistics request. It is -1 after construction and after reset,
     * before any request has been sent.
     */
    private int currentId;
    /**
     * The view that receives the command handler's CLI options, exports and properties. It starts
     * as the monitors view and is updated by each switchStatisticsType call.
     */
    private MonitorUsageStatisticsView currentView;
    private CommandLineHandler commandHandler;
    private ActionPrompt<FrontendWindow> recordPanel;

    /**
     * This is static because it runs inside the super() call. It enables tabs on the shared model
     * before the base page is built around that model.
     */
    private static DetailColumn<FrontendWindow> viewModelOf(ViewContainer container)
    {
        ViewModel model = (ViewModel)container.getModelHolder().getModel();
        model.setTabsEnabled(true);
        return model;
    }

    public MonitorUsageStatisticsPage(ViewContainer container)
    {
        super(container, viewModelOf(container));
        currentId = -1;
        initWithName("Monitor Usage Statistics");
    }

    @Override
    public CommandHandler<FrontendWindow> getHandler()
    {
        return commandHandler;
    }

    @Override
    public void propertyChange(PropertyChangeEvent e)
    {
        // When the record property turns true, the page shows the enabled card and hides the
        // record notice. Every other change, including recording turning off, goes to the base
        // handler.
        if(e.getPropertyName().equals("record") && ((Boolean)e.getNewValue()).booleanValue())
            setCurrentState("enabled");
        else
            super.propertyChange(e);
    }

    @Override
    public boolean activate()
    {
        // The dialog is created lazily and shared with the command handler. Only a confirmed
        // dialog starts a new request, and activation returns true either way.
        ensureOptions();
        options.display(true);
        if(options.isConfirmed())
            switchStatisticsType(options.getSelectedType());
        return true;
    }

    private void ensureOptions()
    {
        if(options == null)
            options = new MonitorUsageStatisticsOptions(getOwner());
    }

    @Override
    public synchronized void onMonitorEvent(ProfilerMessage msg)
    {
        // Messages that answer another request are dropped. Because currentId changes on every
        // switch, late results for an earlier grouping are discarded. This method and
        // switchStatisticsType both synchronize on the page, so the id check cannot interleave
        // with a switch.
        if(msg.getRequestId() != currentId)
        {
            return;
        } else
        {
            MonitorEvents mes = (MonitorEvents)msg.getPayload();
            // Routing follows the dialog's selection, not currentView. The command handler sets
            // the dialog before it switches, so the two agree on that path. Any type other than
            // MONITORS or MONITOR_CLASSES goes to the threads view.
            if(options.getSelectedType() == MonitorStatisticsType.MONITORS)
                monitorsView.onMonitorEvent(mes.getEvents());
            else
            if(options.getSelectedType() == MonitorStatisticsType.MONITOR_CLASSES)
                classesView.onMonitorEvent(mes.getEvents());
            else
                threadsView.onMonitorEvent(mes.getEvents());
            return;
        }
    }

    @Override
    public String getStatisticsKey()
    {
        return "zendeno.views.monitors.statistics";
    }

    @Override
    public void reset()
    {
        // Besides clearing the base state, this forgets the pending request id until the next
        // switch.
        super.clearState();
        currentId = -1;
    }

    @Override
    public void checkRecordNotice()
    {
        // After the base check, the record notice card replaces the statistics whenever the
        // session is not recording.
        super.checkRecordNotice();
        if(!getOwner().getSessionController().isRecording())
            setCurrentState("recordNotice");
    }

    public ViewContainer getToolWindow()
    {
        return (ViewContainer)super.getDetailContainer();
    }

    @Override
    protected void addToolbarItems(MenuBuilder titleToolbar)
    {
        super.addToolbarItems(titleToolbar);
        // The recording toggle goes after the base toolbar items and is followed by a separator.
        titleToolbar.add(getToolWindow().getRecordingToggle(), MenuBuilder.DEFAULT_GROUP);
        titleToolbar.addSeparator(MenuBuilder.DEFAULT_GROUP);
    }

    @Override
    protected void addMenuItems(MenuBuilder titleMenu)
    {
        super.addMenuItems(titleMenu);
        titleMenu.add(getToolWindow().getRecordingToggle(), MenuBuilder.DEFAULT_GROUP);
    }

    @Override
    protected void createSubViews()
    {
        // All three views, and their tabs, are built up front, so a switch only prepares and shows
        // an existing view.
        super.createSubViews();
        monitorsView = new MonitorUsageStatisticsView(this, getDataSource(), MonitorStatisticsType.MONITORS);
        threadsView = new MonitorUsageStatisticsView(this, getDataSource(), MonitorStatisticsType.THREADS);
        classesView = new MonitorUsageStatisticsView(this, getDataSource(), MonitorStatisticsType.MONITOR_CLASSES);
        monitorsTab = new ViewTab<>(this, monitorsView, "Monitor Usage Statistics Grouped by Monitors");
        threadsTab = new ViewTab<>(this, threadsView, "Monitor Usage Statistics Grouped by Threads");
        classesTab = new ViewTab<>(this, classesView, "Monitor Usage Statistics Grouped by Classes of Monitors");
        currentView = monitorsView;
        // currentView is assigned before the command handler is created, because the handler's
        // addCliOptions reads it.
        commandHandler = new CommandLineHandler(getToolWindow());
        MonitorRecordingAction rt = getToolWindow().getRecordingToggle();
        recordPanel = new ActionPrompt<>(this, rt, "Press", "to record monitor events");
    }

    @Override
    protected void addTabs()
    {
        super.addTabs();
        // The card names match the titles that switchStatisticsType passes to setTitle, and
        // "recordNotice" matches the state set by checkRecordNotice.
        addCard(monitorsTab, "monitor usage by monitor");
        addCard(threadsTab, "monitor usage by thread");
        addCard(classesTab, "monitor usage by class");
        addCard((JComponent)recordPanel, "recordNotice");
        showDefaultCard();
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();
        // The page registers for MonitorEvents messages from the session, which onMonitorEvent
        // receives, and for recording toggle changes, which propertyChange receives.
        getOwner().getSessionController().addListener(MonitorEvents.class, this);
        getToolWindow().getRecordingToggle().addPropertyChangeListener(this);
    }

    private synchronized void switchStatisticsType(MonitorStatisticsType type)
    {
        // Each branch prepares and shows its view before the request goes out. The final branch
        // covers MONITOR_CLASSES and any other type.
        if(type == MonitorStatisticsType.MONITORS)
        {
            monitorsView.prepareView();
            monitorsView.onShow();
            setTitle("monitor usage by monitor");
            currentView = monitorsView;
        } else
        if(type == MonitorStatisticsType.THREADS)
        {
            threadsView.prepareView();
            threadsView.onShow();
            setTitle("monitor usage by thread");
            currentView = threadsView;
        } else
        {
            classesView.prepareView();
            classesView.onShow();
            setTitle("monitor usage by class");
            currentView = classesView;
        }
        MonitorStatisticsRequest request = new MonitorStatisticsRequest(type);
        // The returned id replaces currentId, so results for earlier requests are ignored from now
        // on.
        currentId = getOwner().getSessionController().requestMonitorStats(request);
    }

    private void resetRecords()
    {
        // Clears the data the session has recorded so far.
        getOwner().getSessionController().clearRecords();
        SwingStyles.runOnEdt(new Runnable() {
            @Override
            public void run()
            {
            }
        });
    }

    @Override
    public boolean accepts(SnapshotLoader.RecordedState recordedState)
    {
        // A recorded state is accepted only when it has no monitor data. Each table view forwards
        // its own accepts call here.
        return !recordedState.hasMonitorData();
    }

    @Override
    public DetailContainer getDetailContainer()
    {
        return getToolWindow();
    }

    /**
     * Command-line counterpart of the options dialog. It maps the "type" property to a grouping,
     * performs the same switch as a confirmed dialog, and routes CLI options, exports and file
     * names to the current view.
     */
    private class CommandLineHandler extends CommandHandler<FrontendWindow>
    {
        private static final String typeOption = "type";

        public CommandLineHandler(DetailContainer<FrontendWindow> toolWindow)
        {
            super(toolWindow);
            init();
        }

        @Override
        public String getViewName()
        {
            return MonitorUsageStatisticsPage.VIEW_NAME;
        }

        @Override
        protected void addCliOptions(List<CliOption> cliOptions)
        {
            currentView.addCliOptions(cliOptions);
            // The option list holds the current view's options plus the grouping selector.
            cliOptions.add(new CliOption("type", "monitors|threads|classes", "Selects the entity for which the monitor statistics should be calculated. The default value is \"monitors\"."));
        }

        @Override
        protected boolean exportTo(PrintWriter writer, File context)
        {
            return currentView.exportTo(writer, context);
        }

        @Override
        public boolean applyProperties(Properties properties, CommandContext context)
        {
            String typeString = properties.getProperty("type", null);
            MonitorStatisticsType typeValue;
            // Matching ignores case, and a missing property means monitors. For example,
            // type=Threads selects THREADS, while type=foo prints an error and returns false
            // before anything is switched.
            if(typeString == null || typeString.equalsIgnoreCase("monitors"))
                typeValue = MonitorStatisticsType.MONITORS;
            else
            if(typeString.equalsIgnoreCase("threads"))
                typeValue = MonitorStatisticsType.THREADS;
            else
            if(typeString.equalsIgnoreCase("classes"))
                typeValue = MonitorStatisticsType.MONITOR_CLASSES;
            else
            {
                System.err.println("Could not find statistics type with name \"" + typeString + "\".");
                return false;
            }
            // The dialog is created if needed and set to the new type, because onMonitorEvent
            // routes messages by the dialog's selection.
            ensureOptions();
            options.setSelectedType(typeValue);
            switchStatisticsType(typeValue);
            // Recorded data is cleared through runUnchecked after the switch. The current view
            // then applies the remaining properties, and its result is returned.
            SwingStyles.runUnchecked(new Runnable() {
                @Override
                public void run()
                {
                    MonitorUsageStatisticsPage.this.resetRecords();
                }

            });

            return currentView.applyProperties(properties, context);
        }

        @Override
        public File getFileFor(ExportRequest request)
        {
            return currentView.getFileFor(request);
        }
    }
}
