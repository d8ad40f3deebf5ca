/*
 * Table view for one grouping of monitor usage statistics; the page creates one per
 * MonitorStatisticsType. The view builds a model whose first column is titled by the type, and it
 * enables its show-in-history toggle only while a row is selected. On request, it turns the
 * selected row into a filter on the monitor history view. The row key is first reduced to what the
 * history filter needs: the monitor id for monitors, the thread name for threads, or the unchanged
 * key for classes.
 */
package com.zendeno.frontend.monitors.statistics;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.util.StringUtil;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.core.protocol.requests.MonitorStatisticsType;
import com.zendeno.core.monitor.MonitorEvent;
import com.zendeno.core.stats.StatisticRow;
import com.zendeno.frontend.ui.detail.DetailContainer;
import com.zendeno.frontend.ui.detail.page.AbstractViewPage;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.table.ColumnDefinition;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.ui.detail.table.TableController;
import com.zendeno.frontend.j.TraceEventHandler;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.ui.detail.table.AbstractTableView;
import com.zendeno.frontend.views.monitors.history.HistoryTableHost;
import com.zendeno.frontend.monitors.views.MonitorHistoryView;
import com.zendeno.frontend.monitors.views.MonitorThresholdFilter;
import com.zendeno.frontend.views.monitors.history.columns.ClassesDetailTable;
import com.zendeno.frontend.views.monitors.history.columns.MonitorsDetailTable;
import com.zendeno.frontend.views.monitors.history.columns.ThreadsDetailTable;
import com.zendeno.frontend.contention.actions.ShowInMonitorHistoryAction;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class MonitorUsageStatisticsView extends AbstractTableView
    implements TraceEventHandler, ListSelectionListener
{
    /**
     * Captures the digits of an "(id: N)" marker, so "lock (id: 42)" yields "42".
     */
    private static final Pattern monitorIdPattern = Pattern.compile("\\(id: (\\d+)\\)");
    /**
     * Captures the text before a space and a bracketed suffix, so "main [system]" yields "main".
     * Because the first group is greedy, only the last such suffix is removed.
     */
    private static final Pattern threadNamePattern = Pattern.compile("(.*) \\[.*\\]");
    private MonitorStatisticsType type;
    private String typeName;
    private ShowInMonitorHistoryAction toggleAction;

    public MonitorUsageStatisticsView(MonitorUsageStatisticsPage viewModel, ViewContext dataSource, MonitorStatisticsType type)
    {
        super(viewModel, dataSource);
        typeName = type.toString();
        this.type = type;
        // type and typeName are assigned before init, because both createModel and getFileNameBase
        // read typeName.
        init();
    }

    protected MonitorUsageStatisticsPage getPage()
    {
        return (MonitorUsageStatisticsPage)super.getViewModel();
    }

    public ViewContainer getContainer()
    {
        return (ViewContainer)super.getDetailContainer();
    }

    public MonitorStatisticsType getType()
    {
        return type;
    }

    public ShowInMonitorHistoryAction getToggleAction()
    {
        return toggleAction;
    }

    protected MonitorUsageStatisticsModel createModel()
    {
        return new MonitorUsageStatisticsModel(this, typeName);
    }

    @Override
    public String getViewName()
    {
        return "MonitorUsageStatistics";
    }

    @Override
    protected String getFileNameBase()
    {
        // The file name base is the type's toString in lower case, passed through
        // StringUtil.toFileName.
        return StringUtil.toFileName(typeName.toLowerCase());
    }

    @Override
    protected void addCliOptions(List list)
    {
        super.addCliOptions(list);
    }

    @Override
    protected synchronized boolean exportTo(PrintWriter writer, File file)
    {

        return super.exportTo(writer, file);
    }

    @Override
    protected TableController createTableController()
    {
        return new MonitorUsageStatisticsLayout(this);
    }

    @Override
    protected void initActions()
    {
        super.initActions();
        // The toggle is created here, and addToolbarItems, addMenuItems and setActionsEnabled all
        // use it.
        toggleAction = new ShowInMonitorHistoryAction(this);
    }

    @Override
    protected void addListeners()
    {
        super.addListeners();
        // Row selection changes reach valueChanged, which enables or disables the actions.
        getTable().getSelectionModel().addListSelectionListener(this);
    }

    @Override
    protected boolean isRowSelectable()
    {
        return true;
    }

    @Override
    protected void addToolbarItems(MenuBuilder titleToolbar)
    {
        titleToolbar.add(toggleAction, MenuBuilder.DEFAULT_GROUP);
        titleToolbar.addSeparator(MenuBuilder.DEFAULT_GROUP);
        super.addToolbarItems(titleToolbar);
    }

    @Override
    protected void addMenuItems(MenuBuilder titleMenu)
    {
        super.addMenuItems(titleMenu);
        titleMenu.add(toggleAction, MenuBuilder.DEFAULT_GROUP);
    }

    @Override
    public void valueChanged(ListSelectionEvent listSelectionEvent)
    {
        // Selection events that arrive while the model is updating are ignored, so rebuilding the
        // rows does not flip the actions. Otherwise the actions are enabled only when a row is
        // selected, meaning the selected index is above -1.
        if(!((MonitorUsageStatisticsModel)getTableModel()).isUpdating())
            setActionsEnabled(getTable().getSelectedRow() > -1);
    }

    @Override
    protected void setActionsEnabled(boolean enabled)
    {
        super.setActionsEnabled(enabled);
        // Keeps the history toggle enabled or disabled together with the base actions.
        toggleAction.setEnabled(enabled);
    }

    public void showSelectedDetails()
    {
        // Does nothing when no row is selected. Otherwise it finds this grouping's column in the
        // history view, filters that column by the row's reduced key and shows the history view.
        int nRow = getTable().getSelectedRow();
        if(nRow < 0)
            return;
        ViewContainer ls = getContainer();
        MonitorHistoryView hv = ls.getHistoryView();
        ColumnDefinition col = ((HistoryTableHost)hv.getTableHost()).findColumn(getDetailViewClass());
        StatisticRow record = (StatisticRow)((MonitorUsageStatisticsModel)getTableModel()).getRowValue(nRow);
        ((MonitorThresholdFilter)hv.getFilter()).applyFilter(col, extractKey(record.getKey()));
        ls.showView(hv);
    }

    /**
     * Reduces a row key to a filter value. A MONITORS key gives its id digits, a THREADS key gives
     * the name before the bracketed suffix, and a MONITOR_CLASSES key is returned unchanged.
     */
    private String extractKey(String key)
    {
        switch(type)
        {
        case MONITORS:
            return matchGroup(monitorIdPattern, key);

        case THREADS:
            return matchGroup(threadNamePattern, key);

        default:
            return key;
        }
    }

    private String matchGroup(Pattern pattern, String input)
    {
        Matcher matcher = pattern.matcher(input);
        if(matcher.find())
            return matcher.group(1);
        // If the pattern does not match, a message is printed and the whole key is used as the
        // filter value.
        System.err.println("pattern not found");
        return input;
    }

    /**
     * Maps this grouping to the history column class to filter on. Any type other than the three
     * known values throws a RuntimeException.
     */
    private Class<? extends ColumnDefinition<MonitorEvent>> getDetailViewClass()
    {
        switch(type)
        {
        case MONITORS:
            return MonitorsDetailTable.class;

        case THREADS:
            return ThreadsDetailTable.class;

        case MONITOR_CLASSES:
            return ClassesDetailTable.class;

        default:
            throw new RuntimeException(type.toString());
        }
    }

    @Override
    public boolean accepts(SnapshotLoader.RecordedState recordedState)
    {
        // Acceptance is decided by the page, so all three views accept or reject a recorded state
        // together.
        return getPage().accepts(recordedState);
    }

    @Override
    protected AbstractViewPage getViewModel()
    {
        return getPage();
    }

    @Override
    protected SortableTableModel getModel()
    {
        return createModel();
    }

    @Override
    public DetailContainer getDetailContainer()
    {
        return getContainer();
    }
}
