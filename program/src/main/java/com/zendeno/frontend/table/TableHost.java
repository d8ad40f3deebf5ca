package com.zendeno.frontend.table;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.CardPanel;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.gui.quicksearch.PointAwareTable;
import com.welneria.framework.gui.quicksearch.QuickSearchController;
import com.welneria.framework.gui.quicksearch.QuickSearchHost;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.util.HtmlExport;
import com.jidesoft.swing.JideScrollPane;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.DetailColumn;
import com.zendeno.frontend.detail.FilterSectionPanel;
import com.zendeno.frontend.settings2.SettingsView;
import com.zendeno.frontend.ui.base.table.action.SortAction;
import com.zendeno.frontend.views.ViewHost;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.settings.ViewSettings;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * A view that shows the rows of a {@link SortableTableModel} in a table: sorting by a click on a
 * header, a quick search, an optional footer with the totals, copy and export of the rows, a
 * context menu, and a loading state. The table lies in the card "table" of a card panel in the
 * content panel; subclasses add other cards (a tree table) and components.
 * <p>
 * It is built on first use ({@link #initialize()}): the table model ({@link #createTableModel()}),
 * the actions, the components, their layout and the listeners, in that order.
 */
@SuppressWarnings("serial")
public abstract class TableHost<F extends DialogHost, M> extends JPanel implements TreeTablePanel<F, SortableTableModel<?>> {

    /**
     * The card name under which the table's scroll pane is added.
     */
    public static final String TABLE_CARD = "table";

    private final Object context;
    private final FilterSectionPanel<F> sectionPanel;
    private final DetailColumn<F> detailColumn;

    private boolean initialized;
    private boolean initializing;
    private String title;
    private SortableTableModel<?> tableModel;
    private DataTable table;
    private JideScrollPane scrollPane;
    private CardPanel cardPanel;
    private String activeCard = TABLE_CARD;
    private JPanel contentPanel;
    private NodeKey footer;
    private QuickSearchController quickSearch;
    private SortAction[] sortActions;
    private BaseAction copyAction;
    private BaseAction copyAllAction;
    private BaseAction exportAction;
    private final FilterBar filterBar = new FilterBar();
    private boolean loading;
    private boolean selectionSync;
    private ListSelectionListener selectionListener;

    public TableHost(FilterSectionPanel<F> sectionPanel, DetailColumn<F> detailColumn) {
        super(new BorderLayout());
        // This constructor uses the section panel itself as the context.
        this.context = sectionPanel;
        this.sectionPanel = sectionPanel;
        this.detailColumn = detailColumn;
    }

    public TableHost(FilterSectionPanel<F> sectionPanel) {
        // The detail column is the section panel's provider, or null when there is no panel.
        this(sectionPanel, sectionPanel == null ? null : sectionPanel.getProvider());
    }

    /** A table in a view host, such as the group of views it belongs to. */
    @SuppressWarnings("unchecked")
    public TableHost(ViewHost host) {
        super(new BorderLayout());
        this.context = host;
        // Only a host that is a FilterSectionPanel gives a section panel; with any other host both
        // stay null.
        this.sectionPanel = host instanceof FilterSectionPanel ? (FilterSectionPanel<F>) host : null;
        this.detailColumn = sectionPanel == null ? null : sectionPanel.getProvider();
    }

    /** What the table was created for: its view group or its view host. */
    public Object getContext() {
        return context;
    }

    public FilterSectionPanel<F> getSectionPanel() {
        return sectionPanel;
    }

    public DetailColumn<F> getDetailColumn() {
        return detailColumn;
    }

    /** The window the table is shown in. */
    @SuppressWarnings("unchecked")
    public F getFrontend() {
        if (sectionPanel != null) {
            return sectionPanel.getOwner();
        }
        // Without a section panel, a ViewHost context gives its owner. The cast is unchecked, so
        // that owner must be an F.
        return context instanceof ViewHost ? (F) ((ViewHost) context).getOwner() : null;
    }

    public F getWindow() {
        return getFrontend();
    }

    public F getDialogHost() {
        return getFrontend();
    }

    /** Builds the view once; the getters of its parts build it, too. */
    public void initialize() {
        // Guards against re-entry: a hook that calls a getter while the view is being built gets
        // the fields as they are so far.
        if (initialized || initializing) {
            return;
        }
        initializing = true;
        try {
            // The order matters: the components need the model, the layout needs the components,
            // and the listeners need the table.
            tableModel = createTableModel();
            createActions();
            createComponents();
            layoutComponents();
            setupComponents();
            configureTable();
            addListeners();
            registerHandlers();
            // Set before the hook runs, so getters called in afterInitialization don't try to
            // build the view again.
            initialized = true;
            afterInitialization();
        } finally {
            // Cleared even when a step throws. initialized then stays false, so the next getter
            // tries again.
            initializing = false;
        }
    }

    protected void ensureInitialized() {
        if (!initialized) {
            initialize();
        }
    }

    // ---- hooks ----

    /** The model of the table; subclasses create it here or under one of the other names. */
    protected SortableTableModel createTableModel() {
        // Null leaves the view without a table, and so without a scroll pane, quick search, footer
        // or sort actions.
        return createModel();
    }

    protected SortableTableModel createModel() {
        return null;
    }

    protected void createActions() {
        copyAction = new BaseAction("Copy") {
            public void actionPerformed(ActionEvent e) {
                copyRows(false);
            }
        };
        copyAllAction = new BaseAction("Copy All") {
            public void actionPerformed(ActionEvent e) {
                copyRows(true);
            }
        };
        exportAction = new BaseAction("Export View") {
            public void actionPerformed(ActionEvent e) {
                export();
            }
        };
    }

    protected void createComponents() {
        contentPanel = new JPanel(new BorderLayout());
        cardPanel = new CardPanel();
        if (tableModel != null) {
            // DataTable doesn't create columns from the model, so buildColumnModel has to supply
            // them.
            table = new DataTable(tableModel);
            tableModel.buildColumnModel(table);
            table.getTableHeader().setDefaultRenderer(new ModelSortController(table));
            // Columns can't be dragged, so the view order stays the order of the column model.
            table.getTableHeader().setReorderingAllowed(false);
            table.setSelectionMode(isMultiSelection() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                    : ListSelectionModel.SINGLE_SELECTION);
            table.setRowSelectionAllowed(isSelectable());
            quickSearch = new QuickSearchController(table);
            table.addKeyListener(quickSearch.getKeyHandler());
            scrollPane = new JideScrollPane(table);
            scrollPane.setBorder(null);
            SwingStyles.whiteViewport(scrollPane);
            if (hasFooter()) {
                // Made after buildColumnModel, because the footer takes the table's column model
                // as it is at this point.
                footer = new NodeKey(this, table);
                scrollPane.setColumnFooterView(footer.getComponent());
            }
            sortActions = tableModel.createSortActions();
        }
    }

    protected void layoutComponents() {
        // Without a model there is no table card; the card panel holds only what subclasses add.
        if (scrollPane != null) {
            cardPanel.add(scrollPane, TABLE_CARD);
        }
        contentPanel.add(cardPanel, BorderLayout.CENTER);
        add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Hook that runs after layoutComponents and before configureTable.
     */
    protected void setupComponents() {
    }

    /** Adds the view's entries (such as its group's shared settings section) to its tool bar. */
    protected void setupSettings(MenuBuilder builder) {
    }

    /** Adds the view's entries to its settings page. */
    protected void setupSettingsPanel(MenuBuilder page) {
    }

    protected void configureTable() {
    }

    protected void addListeners() {
        if (table == null) {
            return;
        }
        selectionListener = e -> {
            // Reacts once to a finished selection change, not at each step while the mouse drags.
            if (!e.getValueIsAdjusting()) {
                onSelectionChanged();
            }
        };
        table.getSelectionModel().addListSelectionListener(selectionListener);
        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int column = table.getTableHeader().columnAtPoint(e.getPoint());
                // Left clicks sort by the column's model index, so sorting also works when columns
                // are hidden.
                if (column >= 0 && SwingUtilities.isLeftMouseButton(e)) {
                    sortByColumn(table.convertColumnIndexToModel(column));
                }
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Checked on both press and release, because platforms differ in which of the two
                // is the popup trigger.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    protected void registerHandlers() {
    }

    public void afterInitialization() {
    }

    protected void onSelectionChanged() {
        if (selectionSync && tableModel != null) {
            // Runs only with selection sync on. It stores the table's selected row, which is -1
            // when nothing is selected.
            tableModel.selectedRow = table.getSelectedRow();
        }
    }

    // ---- parts ----

    public JTable getTable() {
        // Builds the view on the first call. Null when the view has no model.
        ensureInitialized();
        return table;
    }

    /** The flat table of the rows, whatever card is shown. */
    public JTable getDataTable() {
        ensureInitialized();
        return table;
    }

    public ExpandableTreeTable getTreeTable() {
        JTable t = getTable();
        return t instanceof ExpandableTreeTable ? (ExpandableTreeTable) t : null;
    }

    public boolean isDoubleClickEnabled() {
        return true;
    }

    public SortableTableModel getTableModel() {
        ensureInitialized();
        return tableModel;
    }

    protected SortableTableModel getModel() {
        return getTableModel();
    }

    /** The model of what is shown now. */
    @SuppressWarnings("unchecked")
    protected M getActiveModel() {
        // The cast is unchecked; a subclass whose active model is not the table model overrides
        // this.
        return (M) getTableModel();
    }

    private SortableTableModel<?> activeModel() {
        Object model = getActiveModel();
        // Models that are not sortable give null, which the sort callbacks treat as nothing to do.
        return model instanceof SortableTableModel ? (SortableTableModel<?>) model : null;
    }

    public JideScrollPane getScrollPane() {
        ensureInitialized();
        return scrollPane;
    }

    /** The panel that holds the cards and what subclasses add around them. */
    public JPanel getContentPanel() {
        ensureInitialized();
        return contentPanel;
    }

    public CardPanel getCardPanel() {
        ensureInitialized();
        return cardPanel;
    }

    public void showCard(String name) {
        // The name is recorded before getCardPanel builds the view, if it is not built yet.
        activeCard = name;
        getCardPanel().showCard(name);
    }

    public String getActiveCardName() {
        return activeCard;
    }

    public JComponent getMainComponent() {
        return getTable();
    }

    public ListSelectionListener getSelectionListener() {
        // Makes a new listener on each call, separate from the one addListeners registers, but
        // running the same selection hook.
        return e -> {
            if (!e.getValueIsAdjusting()) {
                onSelectionChanged();
            }
        };
    }

    public QuickSearchController getQuickSearch() {
        ensureInitialized();
        return quickSearch;
    }

    public FilterBar getFilterBar() {
        // Doesn't build the view.
        return filterBar;
    }

    public SortAction[] getSortActions() {
        ensureInitialized();
        // Never null: an empty array when there are no sort actions.
        return sortActions == null ? new SortAction[0] : sortActions;
    }

    public BaseAction getCopyAction() {
        ensureInitialized();
        return copyAction;
    }

    public BaseAction getCopyAllAction() {
        ensureInitialized();
        return copyAllAction;
    }

    public BaseAction getExportAction() {
        ensureInitialized();
        return exportAction;
    }

    protected String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        // Also becomes the component's name.
        setName(title);
    }

    /** The key under which the view keeps its state. */
    public String getViewKey() {
        // The class name by default, so all views of one class share their state key.
        return getClass().getName();
    }

    /** The name by which an export names the view. */
    public String getViewName() {
        return getTitle();
    }

    /** The settings of the view's rows, if any. */
    public Object getSettings() {
        return null;
    }

    public ViewSettings getThreadSettings() {
        return null;
    }

    /** The settings panel of the view, null for none. */
    public SettingsView getPanelModel() {
        return null;
    }

    public int getZoomLevel() {
        return 0;
    }

    // ---- properties the model asks ----

    public boolean isSortingEnabled() {
        return true;
    }

    /** Whether a sort by another column sorts the rows at once. */
    public boolean isResortEnabled() {
        return true;
    }

    public boolean isTotalsEnabled() {
        return hasFooter();
    }

    public boolean hasFooter() {
        return false;
    }

    public boolean isMultiSelection() {
        return false;
    }

    protected boolean isSelectable() {
        return true;
    }

    protected boolean isFilterable() {
        return false;
    }

    public boolean hasColumnMenu() {
        return true;
    }

    public boolean hasCopyAllAction() {
        return true;
    }

    protected boolean supportsContextMenu() {
        return true;
    }

    /** Whether the view has a settings panel (one that {@link #getPanelModel()} makes). */
    protected boolean hasSettingsPanel() {
        return true;
    }

    /** Whether the view shows what the named kind of event concerns. */
    public boolean isVisibleFor(String eventName) {
        // By default the answer is only whether the view is on screen, whatever the event name.
        return isShowing();
    }

    // ---- model callbacks ----

    public void selectRow(int row) {
        // Reads the field directly, so it never starts building the view. Rows out of range,
        // negative ones included, are ignored.
        JTable t = table;
        if (t != null && row >= 0 && row < t.getRowCount()) {
            t.getSelectionModel().setSelectionInterval(row, row);
        }
    }

    public void clearSelection() {
        if (table != null) {
            table.clearSelection();
        }
    }

    public void rowsChanged() {
        updateFooter();
    }

    public void columnsChanged() {
        updateSortActionIcons();
        refreshLayout();
    }

    public void sortChanged() {
        updateSortActionIcons();
        if (table != null) {
            table.getTableHeader().repaint();
        }
    }

    private void updateSortActionIcons() {
        SortableTableModel<?> model = activeModel();
        if (model == null || sortActions == null) {
            return;
        }
        for (SortAction action : sortActions) {
            // Only the sorted column's action shows a direction arrow; the icons of the others are
            // reset.
            if (action.getIndex() == model.getSortColumnIndex()) {
                action.setDirectionIcon(model.isSortAscending());
            } else {
                action.resetIcon();
            }
        }
    }

    public void sortByColumn(int column) {
        // Takes a model column index, as the header click passes it.
        SortableTableModel<?> model = activeModel();
        if (model != null) {
            model.sortByColumn(column);
        }
    }

    /** Shows the view's settings panel (View Settings): OK applies them to the view, Cancel leaves it as it was. */
    public void showOptions() {
        SettingsView settings = getPanelModel();
        if (settings != null) {
            settings.setVisible(true);
            // Cancel leaves the view as it was; only OK applies the settings.
            if (!settings.isCancelled()) {
                applySettings();
            }
        }
    }

    /** The view's settings changed: it shows its rows again with them. */
    protected void applySettings() {
        refreshRows();
    }

    // ---- updates ----

    /** Shows the rows of the model again, keeping the selection when a selection sync is set. */
    public void refreshRows() {
        SortableTableModel<?> model = getTableModel();
        if (model != null) {
            model.applyRows();
        }
    }

    public void updateData(int updateType) {
        SortableTableModel<?> model = getTableModel();
        if (model != null) {
            model.updateRows(null);
        }
        updateFooter();
    }

    /** Applies changed rows and columns to the table. */
    public void applyChanges() {
        SortableTableModel<?> model = getTableModel();
        if (model != null) {
            model.updateRows(null);
        }
        refreshLayout();
    }

    public void refreshColumns() {
        SortableTableModel<?> model = getTableModel();
        if (model != null && table != null) {
            model.rebuildColumns();
            model.buildColumnModel(table);
            model.updateSortActionNames();
            model.fireTableStructureChanged();
            model.buildColumnModel(table);
        }
    }

    /** Re-reads the column widths of the model into the given table's columns. */
    public void configureColumns(JTable target, SortableTableModel<?> model) {
        if (target != null && model != null) {
            model.buildColumnModel(target);
        }
    }

    public void configureScrollPane(JTable target, JideScrollPane pane) {
        // Styles the pane the same way createComponents styles the table's own pane.
        pane.setBorder(null);
        SwingStyles.whiteViewport(pane);
    }

    public void refreshLayout() {
        revalidate();
        repaint();
    }

    protected void refreshIfChanged() {
    }

    protected void updateFooter() {
        if (footer != null) {
            footer.repaint();
        }
    }

    /** Runs the update on the event thread and waits for it where it is called elsewhere. */
    protected void performUpdate(Runnable update) {
        // On the event thread the update runs directly, since invokeAndWait throws an Error when
        // called there.
        if (SwingUtilities.isEventDispatchThread()) {
            update.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(update);
            } catch (Exception e) {
                // An interrupt, or an exception inside the update, comes back as an unchecked
                // exception.
                throw new IllegalStateException(e);
            }
        }
    }

    public void setSelectionSync(boolean selectionSync) {
        this.selectionSync = selectionSync;
    }

    public void syncSelection() {
    }

    protected void setLoading(boolean loading) {
        this.loading = loading;
        // A null cursor makes the view use its parent's cursor again.
        setCursor(loading ? java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR) : null);
    }

    public boolean isLoading() {
        return loading;
    }

    public void endLoading() {
        setLoading(false);
    }

    /** The view's state goes back to its start: the rows are cleared. */
    public void resetState() {
        SortableTableModel<?> model = getTableModel();
        if (model != null) {
            model.clearRows();
        }
    }

    public void reset() {
        resetState();
    }

    public void resetView() {
        SortableTableModel<?> model = activeModel();
        if (model != null && table != null) {
            model.buildColumnModel(table);
        }
    }

    public void saveState() {
    }

    /** A session (live or a snapshot) was opened in the window; its group's section tells the view. */
    public void sessionOpened() {
    }

    /** A live session started. */
    public void sessionStarted() {
    }

    public void updateFrom(SessionEvent event) {
        refreshIfChanged();
    }

    public void onShown() {
        ensureInitialized();
        refreshIfChanged();
    }

    public void requestViewFocus() {
        // Doesn't build the view; does nothing when there is no table yet.
        if (table != null) {
            table.requestFocusInWindow();
        }
    }

    public void activateSearch() {
        if (table != null) {
            table.requestFocusInWindow();
            // The quick search is created together with the table, so it is never null here.
            quickSearch.showPopup(table);
        }
    }

    /** A text for the status bar that names the selected rows. */
    public String getSelectionDescription() {
        if (table == null) {
            return "";
        }
        int[] rows = table.getSelectedRows();
        // Two or more rows give a fixed text; only a single row is named.
        if (rows.length > 1) {
            return "multiple rows selected";
        }
        if (rows.length == 0) {
            return "";
        }
        // The view row is converted to a model row, because sorting may reorder the view.
        return tableModel.getDisplayString(tableModel.getRowObject(table.convertRowIndexToModel(rows[0])));
    }

    // ---- context menu ----

    protected ContextMenuBuilder createContextMenu() {
        return new DefaultContextMenuBuilder(this);
    }

    private void showPopup(MouseEvent e) {
        if (!e.isPopupTrigger() || !supportsContextMenu()) {
            return;
        }
        int row = table.rowAtPoint(e.getPoint());
        // A click on an unselected row selects only that row first, so the menu acts on the row
        // under the mouse. A click on a selected row keeps a multiple selection.
        if (row >= 0 && !table.isRowSelected(row)) {
            table.getSelectionModel().setSelectionInterval(row, row);
        }
        ContextMenuBuilder builder = createContextMenu();
        if (builder != null) {
            JPopupMenu menu = builder.getPopupMenu();
            menu.show(table, e.getX(), e.getY());
        }
    }

    // ---- copy and export ----

    /** The selected rows (or all rows) as tab-separated text, with the header first. */
    public String getRowsText(boolean all) {
        JTable t = getDataTable();
        List<String> cells = new ArrayList<String>();
        StringBuilder text = new StringBuilder();
        TableExporter.exportHeaders(t, 0, cells);
        text.append(String.join("\t", cells)).append('\n');
        // Null when all rows are wanted; count then comes from the table.
        int[] rows = all ? null : t.getSelectedRows();
        int count = all ? t.getRowCount() : rows.length;
        for (int i = 0; i < count; i++) {
            cells.clear();
            // Rows are read in view order, as the user sees them sorted, and converted to model
            // rows.
            int modelRow = t.convertRowIndexToModel(all ? i : rows[i]);
            // Here a row that exportRows refuses is skipped, while the HTML and XML exports stop
            // at the first such row.
            if (TableExporter.exportRows(modelRow, tableModel, t, 0, cells)) {
                text.append(String.join("\t", cells)).append('\n');
            }
        }
        return text.toString();
    }

    protected void copyRows(boolean all) {
        StringSelection selection = new StringSelection(getRowsText(all));
        // The selection also serves as its own clipboard owner.
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    /** Asks for a file and writes the view to it: XML for an .xml file, else HTML. */
    public void export() {
        JFileChooser chooser = new JFileChooser();
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                exportTo(chooser.getSelectedFile());
            } catch (IOException e) {
                // A failed write comes back as an unchecked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    public void exportTo(File file) throws IOException {
        // Written as UTF-8 to match the charset named in the HTML head. The writer is closed even
        // when the export fails.
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
            // The extension check ignores case, so "view.XML" is also written as XML.
            if (file.getName().toLowerCase().endsWith(".xml")) {
                exportXml(writer);
            } else {
                // A null title is written as the text "null".
                writer.println("<html><head><meta charset=\"UTF-8\"><title>" + HtmlExport.escape(String.valueOf(getTitle()))
                        + "</title></head><body><table border=\"0\" cellpadding=\"2\">");
                // The absolute path gives a parent directory even when the file name was given
                // without one.
                exportHtml(writer, file.getAbsoluteFile().getParentFile());
                writer.println("</table></body></html>");
            }
        }
    }

    /** The rows of the table as HTML table rows, the header first. */
    protected void exportHtml(PrintWriter writer, File outputDirectory) {
        JTable t = getDataTable();
        List<String> cells = new ArrayList<String>();
        TableExporter.exportHeaders(t, 0, cells);
        writer.print("<tr>");
        for (String cell : cells) {
            writer.print("<th>" + HtmlExport.escape(cell) + "</th>");
        }
        writer.print("</tr>\n");
        for (int row = 0; row < t.getRowCount(); row++) {
            cells.clear();
            if (!TableExporter.exportRows(t.convertRowIndexToModel(row), tableModel, t, 0, cells)) {
                // Stops at the first row that exportRows refuses.
                break;
            }
            writer.print("<tr>");
            for (String cell : cells) {
                writer.print("<td>" + HtmlExport.escape(cell) + "</td>");
            }
            writer.print("</tr>\n");
        }
        if (hasFooter()) {
            // Without a table the footer is null, and exportFooterHtml writes nothing.
            exportFooterHtml(footer, writer, outputDirectory, false);
        }
    }

    /** The footer's totals as an HTML row, in the order of the table's columns. */
    protected void exportFooterHtml(NodeKey footer, PrintWriter writer, File outputDirectory, boolean treeTable) {
        if (footer == null) {
            return;
        }
        // The footer shares the table's column model, so the totals come in the order of the shown
        // columns; getText takes the model index.
        TableColumnModel columns = ((JTable) footer.getComponent()).getColumnModel();
        writer.print("<tr class=\"footer\">");
        for (int i = 0; i < columns.getColumnCount(); i++) {
            TableColumn column = columns.getColumn(i);
            writer.print("<td><b>" + HtmlExport.escape(footer.getText(column.getModelIndex())) + "</b></td>");
        }
        writer.print("</tr>\n");
    }

    /** The rows of the table as XML: one "row" element a row, one attribute a column. */
    protected void exportXml(PrintWriter writer) throws IOException {
        Element root = new Element("table");
        JTable t = getDataTable();
        List<String> headers = new ArrayList<String>();
        TableExporter.exportHeaders(t, 0, headers);
        List<String> cells = new ArrayList<String>();
        for (int row = 0; row < t.getRowCount(); row++) {
            cells.clear();
            if (!TableExporter.exportRows(t.convertRowIndexToModel(row), tableModel, t, 0, cells)) {
                break;
            }
            Element element = new Element("row");
            // Cells pair with headers by position; cells beyond the last header are dropped.
            for (int i = 0; i < cells.size() && i < headers.size(); i++) {
                // Every character other than an ASCII letter or digit is removed and the first
                // letter is made lower case, so "Self time (ms)" gives "selftimems". Headers that
                // become empty or start with a digit get no attribute.
                String name = headers.get(i).replaceAll("[^A-Za-z0-9]", "");
                if (name.length() > 0 && Character.isLetter(name.charAt(0))) {
                    element.setAttribute(Character.toLowerCase(name.charAt(0)) + name.substring(1), cells.get(i));
                }
            }
            root.addContent(element);
        }
        // Written indented, one element per line.
        new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), writer);
    }

    /** Whether a point of a table lies on one of its rows. */
    protected boolean isPointInTable(JTable t, Point p) {
        // Tables that are not PointAwareTable always give false.
        return t instanceof PointAwareTable && ((PointAwareTable) t).containsPoint(p);
    }

    /** Applies the filter of the view's rows again. */
    public class FilterBar {
        public void apply() {
            refreshRows();
        }
    }

    /** The flat table: quick search over the model's searchable columns. */
    private class DataTable extends JTable implements QuickSearchHost, PointAwareTable {
        DataTable(SortableTableModel<?> model) {
            super(model);
            // Columns come only from buildColumnModel, never from the model itself.
            setAutoCreateColumnsFromModel(false);
        }

        public boolean search(QuickSearchSnapshot snapshot, QuickSearchMode mode) {
            SortableTableModel<?> model = (SortableTableModel<?>) getModel();
            int row = model.quickSearch(snapshot, mode);
            // A negative row means no match, and the selection stays as it is.
            if (row >= 0) {
                getSelectionModel().setSelectionInterval(row, row);
                // Scrolls so that the found row's first cell is visible.
                scrollRectToVisible(getCellRect(row, 0, true));
                return true;
            }
            return false;
        }

        public void onPopupShown() {
        }

        public void onPopupHidden() {
            ((SortableTableModel<?>) getModel()).clearSelection();
            repaint();
        }

        public boolean containsPoint(Point point) {
            // Points below the last row, or beside the rows, don't count.
            return rowAtPoint(point) >= 0;
        }
    }
}
