package com.zendeno.frontend.ui.detail.table;

import com.welneria.framework.gui.menu.MenuBuilder;
import com.zendeno.cli.CliOption;
import com.welneria.framework.gui.viewselector.ViewItem;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.table.ContextMenuBuilder;
import com.zendeno.frontend.table.SortableTableModel;
import com.zendeno.frontend.table.TableHost;
import com.zendeno.frontend.ui.detail.AbstractView;
import com.zendeno.frontend.ui.detail.DetailContainer;
import com.zendeno.frontend.ui.detail.ExportRequest;
import com.zendeno.frontend.ui.detail.page.AbstractViewPage;
import com.zendeno.frontend.views.ViewContainer;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.config.ConfigSection;
import com.zendeno.session.export.CommandContext;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * A table view of a view group (the monitor views of a {@link ViewContainer}) or of a page's tab
 * (the usage statistics of an {@link AbstractViewPage}): a {@link TableHost} that is an item of the
 * group's view selector, with a tool bar, an optional filter bar above the table, an optional
 * detail pane below it ({@link #isSplitView()}: the table and the pane are the card
 * "splitPaneEnabled"), cards such as a record prompt, and a context menu that its
 * {@link TableController} makes.
 * <p>
 * The hooks have two generations of names, the later ones called by the earlier: actions are made
 * in {@link #createActions()}, which calls {@link #initActions()}; the tool bar is filled by
 * {@link #fillToolBar}, which calls {@link #addToolbarItems}, the view menu by {@link #fillMenu},
 * which calls {@link #addMenuItems}; the selection actions follow {@link #enableSelectionActions(boolean)}, which calls
 * {@link #setActionsEnabled(boolean)}. The model is made by {@link #getModel()}, or else by
 * {@link #createModel()}.
 */
@SuppressWarnings({"serial", "rawtypes", "unchecked"})
public abstract class AbstractTableView extends TableHost<FrontendWindow, SortableTableModel> implements ViewItem, PropertyChangeListener {

    public static final String SPLIT_CARD = "splitPaneEnabled";

    private final AbstractView parentView;
    private final AbstractViewPage<FrontendWindow> page;
    private TableController tableController;
    private TableFilterPanel filterPanel;
    private JPanel detailPanel;
    private JToolBar toolBar;
    private boolean creatingSettingsView;

    /** A view of the container's group, its stack pane fed from the view model. */
    public AbstractTableView(ViewContainer container, DetailColumn<FrontendWindow> viewModel) {
        // A container that is not a FilterSectionPanel gives the base class a null section panel.
        super(container instanceof FilterSectionPanel ? (FilterSectionPanel<FrontendWindow>) container : null, viewModel);
        this.parentView = container;
        this.page = null;
    }

    /** A view in a tab of the page, available as the page's data source says. */
    public AbstractTableView(AbstractViewPage<FrontendWindow> page, ViewContext dataSource) {
        // The data source's view set is read once, here.
        super(page.getSectionPanel(), dataSource.getViewSet());
        this.parentView = page;
        this.page = page;
    }

    /** Builds the view now (the getters of its parts build it, too). */
    protected void init() {
        initialize();
    }

    /** The container or page the view belongs to. */
    public AbstractView getParentView() {
        return parentView;
    }

    /** The page whose tab shows the view, null for a view of a group. */
    protected AbstractViewPage getViewModel() {
        return page;
    }

    /** The container of the view: the page's, or the group the view belongs to. */
    public DetailContainer getDetailContainer() {
        if (page != null) {
            return page.getDetailContainer();
        }
        return parentView instanceof DetailContainer ? (DetailContainer) parentView : null;
    }

    public FrontendWindow getFrontendWindow() {
        return getFrontend();
    }

    public void setViewTitle(String title) {
        setTitle(title);
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    public String getViewId() {
        // The class name, so all views of one class share the ID, settings key and view key.
        return getClass().getName();
    }

    /** The key under which the table's columns and sorting are kept. */
    public String getTableSettingsKey() {
        return getViewId();
    }

    @Override
    public String getViewKey() {
        // The view selector's key is the table settings key.
        return getTableSettingsKey();
    }

    /** The session settings the view's settings belong to, null for none. */
    public ConfigSection getConfigSection() {
        return null;
    }

    /** The view's settings panel, made where {@link #shouldCreateSettingsView()} says so. */
    public SettingsView getSettingsView() {
        return null;
    }

    /** Whether the settings panel is being asked for now, so that the view makes a new one. */
    protected boolean shouldCreateSettingsView() {
        return creatingSettingsView;
    }

    @Override
    public SettingsView getPanelModel() {
        // The flag is true only during this call, and is reset even if getSettingsView throws.
        // Calls from anywhere else see false.
        creatingSettingsView = true;
        try {
            return getSettingsView();
        } finally {
            creatingSettingsView = false;
        }
    }

    /** The view's state for the session, e.g. frozen (1) or not (0). */
    public int getViewState() {
        return 0;
    }

    // ---- building ----

    /** The model of the table; null to leave it to {@link #createModel()}. */
    protected SortableTableModel getModel() {
        return null;
    }

    @Override
    protected SortableTableModel createTableModel() {
        SortableTableModel model = getModel();
        // getModel wins; createModel runs only when getModel returns null.
        return model != null ? model : createModel();
    }

    @Override
    protected void createActions() {
        super.createActions();
        // initActions runs after the base class's actions are made.
        initActions();
    }

    protected void initActions() {
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        // layoutComponents relies on the filter panel, detail panel and tool bar made here.
        filterPanel = createTableFilter();
        // Outside a split view detailPanel stays null, and getDetailPanel returns null.
        if (isSplitView()) {
            detailPanel = new JPanel();
        }
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        // The tool bar goes above the filter bar, and both go above the table.
        JPanel north = new JPanel(new BorderLayout());
        north.add(toolBar, BorderLayout.NORTH);
        if (filterPanel != null) {
            // The filter is set up at layout; its listeners are added in addListeners.
            filterPanel.initialize();
            north.add(filterPanel, BorderLayout.CENTER);
        }
        getContentPanel().add(north, BorderLayout.NORTH);
        // Without a scroll pane there is no split card, and the detail panel is never shown.
        if (isSplitView() && getScrollPane() != null) {
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, getScrollPane(), detailPanel);
            // The table gets 67% of any extra height. Example: 300 more pixels give the table 201
            // and the pane 99.
            splitPane.setResizeWeight(0.67);
            splitPane.setBorder(null);
            // A Swing component has one parent, so the scroll pane moves into the split pane.
            getCardPanel().add(splitPane, SPLIT_CARD);
            showCard(SPLIT_CARD);
        }
    }

    /** Fills the tool bar; views call it at the end of their layout, else it runs once they are built. */
    protected void finishLayout() {
        // Emptied first, so a second call rebuilds the tool bar instead of adding items twice.
        toolBar.removeAll();
        MenuBuilder bar = new MenuBuilder();
        fillToolBar(bar);
        bar.buildToolBar(toolBar);
        // An empty tool bar is hidden.
        toolBar.setVisible(toolBar.getComponentCount() > 0);
        refreshLayout();
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        if (filterPanel != null) {
            filterPanel.addControlListeners();
        }
    }

    @Override
    public void afterInitialization() {
        super.afterInitialization();
        // A tool bar that is already filled is not filled again. An empty one is filled here, and
        // stays hidden if there are no items.
        if (toolBar.getComponentCount() == 0) {
            finishLayout();
        }
        // No row is selected at first.
        enableSelectionActions(false);
    }

    protected void fillToolBar(MenuBuilder binder) {
        addToolbarItems(binder);
    }

    protected void addToolbarItems(MenuBuilder titleToolbar) {
    }

    protected void fillMenu(MenuBuilder builder) {
        addMenuItems(builder);
    }

    protected void addMenuItems(MenuBuilder titleMenu) {
    }

    /** The view's actions for the window's menu, as {@link #fillMenu} gives them. */
    public MenuBuilder createPanelMenu() {
        MenuBuilder menu = new MenuBuilder();
        fillMenu(menu);
        return menu;
    }

    /** The table's context menu; made once, after the actions. */
    protected TableController createTableController() {
        TableController controller = new TableController(this);
        controller.initialize();
        return controller;
    }

    @Override
    protected ContextMenuBuilder createContextMenu() {
        // Made on the first request, then reused.
        if (tableController == null) {
            tableController = createTableController();
        }
        return tableController;
    }

    /** The filter bar above the table, null for none. */
    protected TableFilterPanel createTableFilter() {
        return null;
    }

    public TableFilterPanel getFilter() {
        // The getters build the view before returning its parts.
        ensureInitialized();
        return filterPanel;
    }

    /** What holds the columns of the table, to find one by its class. */
    public SortableTableModel getTableHost() {
        return getTableModel();
    }

    /** The pane below the table of a split view. */
    public JPanel getDetailPanel() {
        ensureInitialized();
        return detailPanel;
    }

    protected boolean isSplitView() {
        return false;
    }

    protected boolean isSortable() {
        return true;
    }

    @Override
    public boolean isSortingEnabled() {
        return isSortable();
    }

    protected boolean isRowSelectable() {
        return true;
    }

    /** Rows can be selected; the view is selectable in the view selector as well. */
    @Override
    public boolean isSelectable() {
        return isRowSelectable();
    }

    // ---- cards ----

    /** Adds a card beside the table, such as a record prompt. */
    public void addCard(JComponent component, String name) {
        getCardPanel().add(component, name);
    }

    public String getVisibleCard() {
        return getActiveCardName();
    }

    /** Shows the view as loading until its rows come. */
    public void showLoading() {
        setLoading(true);
    }

    // ---- actions ----

    /** Enables the actions on the selected rows. */
    protected void enableSelectionActions(boolean enabled) {
        setActionsEnabled(enabled);
    }

    protected void setActionsEnabled(boolean enabled) {
        // There may be no copy action.
        if (getCopyAction() != null) {
            getCopyAction().setEnabled(enabled);
        }
    }

    // ---- updates ----

    /** Rows of a new answer: shown in the table, the loading state ends. */
    public void onMonitorEvent(ArrayList<?> rows) {
        // Replacing the rows and updating the table run together inside performUpdate.
        performUpdate(() -> {
            getTableModel().updateRows(rows);
            updateTable();
        });
    }

    /** Applies changed rows to the table and its footer. */
    protected void updateTable() {
        // Loading ends before the changed rows are applied and the footer is updated.
        endLoading();
        rowsChanged();
        updateStatus();
        refreshLayout();
    }

    protected void updateStatus() {
    }

    /** The rows are cleared and the view waits for a new answer. */
    public void prepareView() {
        ensureInitialized();
        // Built first, so there is a state to reset; the selection actions stay off until a row is
        // selected.
        resetState();
        enableSelectionActions(false);
    }

    /** New data of the kinds the view shows: it reads its rows again. */
    public void dataUpdated() {
        refreshRows();
    }

    @Override
    public void onShown() {
        super.onShown();
        onShow();
    }

    @Override
    public void onShow() {
        ensureInitialized();
    }

    /** A session (live or a snapshot) was opened: the view starts empty. */
    @Override
    public void sessionOpened() {
        // A newly opened session starts with an empty view.
        reset();
    }

    @Override
    public void sessionStarted() {
    }

    public void sessionConfigChanged(SessionEvent sessionEvent) {
    }

    @Override
    public void updateFrom(SessionEvent event) {
        super.updateFrom(event);
        // Runs after the base class has handled the event.
        sessionConfigChanged(event);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
    }

    // ---- export ----

    /** The name of an exported file without extension. */
    protected String getFileNameBase() {
        return getTitle();
    }

    /** The file an export request writes: a file of the view's name where it names a directory. */
    public File getFileFor(ExportRequest request) {
        File file = request.getFile();
        // Example: a directory with title "Monitors" and extension "csv" gives Monitors.csv in
        // that directory.
        if (file.isDirectory()) {
            return new File(file, getFileNameBase() + "." + request.getFormat().getExtension());
        }
        return file;
    }

    /** The command line options of the view's export. */
    protected void addCliOptions(List<CliOption> options) {
    }

    /** Takes the export options; false if one of them is wrong. */
    public boolean applyProperties(Properties properties, CommandContext context) {
        return true;
    }

    /** Writes the rows as HTML table rows. */
    protected synchronized boolean exportTo(PrintWriter writer, File file) {
        ensureInitialized();
        exportHtml(writer, file);
        return true;
    }

    // ---- the view's item in the view selector ----

    @Override
    public Collection<? extends ViewItem> getChildren() {
        // A leaf in the view selector.
        return Collections.emptyList();
    }

    @Override
    public Icon getIcon(boolean selectedOrHover) {
        // No icon in the view selector.
        return null;
    }

    @Override
    public JComponent getComponent() {
        ensureInitialized();
        // Built before the selector gets the component.
        return this;
    }

    @Override
    public void onSelect() {
        requestViewFocus();
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean isIconOnly() {
        return false;
    }
}
